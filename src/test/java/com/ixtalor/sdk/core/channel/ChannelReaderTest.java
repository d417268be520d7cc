/*
 * Checks that a channel is read from an APK and in what order its sources count: a Signing Block
 * pair with id 0x3011, then META-INF/sdk_package.properties, then the ZIP comment. Each case
 * builds its own file with apk. That method writes a ZIP with java.util.zip and, when asked,
 * splices a signing block in front of the Central Directory and moves the EOCD's Central Directory
 * offset to match. The installed-APK cases register ApplicationWrapper and point the application's
 * sourceDir at the file. The others call the reader's non-public getChannel(File) by reflection.
 */
package com.ixtalor.sdk.core.channel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {
    private static final String JSON = "{\"promote_id\":\"p1\",\"promote_account\":\"acc\",\"version\":\"1.0\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsTheSigningBlockWithTheChannelPair() throws Exception {
        ByteBuffer block = ApkSigningBlock.getApkSigningBlock(apk(JSON, true, null, "a comment"));

        assertEquals(0, block.position());
        // Leading size 8, pair 8+4+value, trailing size 8 and magic 16; the 59-byte JSON gives
        // 8+12+59+24 = 103, so the buffer covers the whole block from its first size field.
        assertEquals(8 + 12 + JSON.length() + 24, block.capacity());
        assertTrue(new String(block.array(), UTF_8).contains(JSON));
    }

    @Test
    public void readsTheInstalledApk() throws Exception {
        // Creating the provider sets ApplicationWrapper's static Context, and sourceDir points the
        // reader at the built file.
        Robolectric.setupContentProvider(ApplicationWrapper.class);
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(JSON, true, null, null).getPath();

        assertEquals("Channel{promote_id='p1', promote_account='acc', version='1.0'}",
                ChannelReader.with().getChannel().toString());
    }

    @Test
    public void signingBlockMissingOrInconsistentGivesNull() throws Exception {
        assertNull(ApkSigningBlock.getApkSigningBlock(apk(null, true, null, null)));
        // Here the leading size is blockSize-16 while the trailing one is blockSize-8, and that
        // mismatch must give null.
        assertNull(ApkSigningBlock.getApkSigningBlock(apk(JSON, false, null, null)));
    }

    @Test
    public void metaInfThenZipComment() throws Exception {
        // The JSON sits between other characters, so the reader has to find it inside the comment.
        String comment = "x" + JSON.replace("p1", "c1") + "y";

        // A META-INF channel with a real id wins over the comment.
        assertEquals("m1", read(apk(null, true, JSON.replace("p1", "m1"), comment)).getChannelId());
        // A META-INF id of "0" falls through to the comment.
        assertEquals("c1", read(apk(null, true, JSON.replace("p1", "0"), comment)).getChannelId());
        assertEquals("c1", read(apk(null, true, null, comment)).getChannelId());
    }

    @Test
    public void channelWithoutVersionIsEmpty() throws Exception {
        // Renaming the key leaves JSON with no version field.
        String noVersion = JSON.replace("version", "v");
        Robolectric.setupContentProvider(ApplicationWrapper.class);
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(null, true, null, noVersion).getPath();

        // Through the installed app, an unusable channel yields a Channel with empty fields, not
        // null.
        assertEquals("Channel{promote_id='', promote_account='', version=''}", reader().getChannel().toString());
        // A signing block's result is final, even when a later source holds a channel.
        assertNull(read(apk(noVersion, true, JSON, JSON)));
    }

    private static ChannelReader reader() throws Exception {
        // The constructor is not public, so a fresh reader is made by reflection;
        // ChannelReader.with() is used only where the installed app is read.
        Constructor<ChannelReader> constructor = ChannelReader.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Channel read(File apk) throws Exception {
        // invoke wraps anything getChannel throws in an InvocationTargetException.
        Method getChannel = ChannelReader.class.getDeclaredMethod("getChannel", File.class);
        getChannel.setAccessible(true);
        return (Channel) getChannel.invoke(reader(), apk);
    }

    /**
     * A small APK: a ZIP with an optional META-INF channel file and comment, and, when v2Json is
     * given, a Signing Block with one pair holding it before the Central Directory.
     */
    private File apk(String v2Json, boolean sizesAgree, String metaInf, String comment) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
            if (metaInf != null) {
                out.putNextEntry(new ZipEntry("META-INF/sdk_package.properties"));
                out.write(metaInf.getBytes(UTF_8));
            }
            // A null comment writes an empty one.
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        if (v2Json != null) {
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // The EOCD is at least 22 bytes from the end; stepping back past any comment finds its
            // signature.
            int eocd = bytes.length - 22;
            while (in.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            // The Central Directory offset field sits 16 bytes into the EOCD.
            int cdOffset = in.getInt(eocd + 16);
            byte[] value = v2Json.getBytes(UTF_8);
            int blockSize = 8 + 12 + value.length + 24;
            ByteBuffer out = ByteBuffer.allocate(bytes.length + blockSize).order(ByteOrder.LITTLE_ENDIAN);
            // With sizes agreeing and 59 bytes of JSON, blockSize is 103 and both size fields are
            // 95. The last put rewrites the moved EOCD's offset, now at eocd+blockSize+16, to
            // cdOffset+blockSize.
            out.put(bytes, 0, cdOffset)
                    .putLong(blockSize - (sizesAgree ? 8 : 16))
                    .putLong(4 + value.length).putInt(0x3011).put(value)
                    .putLong(blockSize - 8)
                    .putLong(ApkSigningBlock.APK_SIG_BLOCK_MAGIC_LO).putLong(ApkSigningBlock.APK_SIG_BLOCK_MAGIC_HI)
                    .put(bytes, cdOffset, bytes.length - cdOffset)
                    .putInt(eocd + blockSize + 16, cdOffset + blockSize);
            // The buffer was sized to bytes.length+blockSize and every byte is written, so the
            // backing array is exactly the file.
            bytes = out.array();
        }
        // TemporaryFolder deletes the file after each test.
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }
}
