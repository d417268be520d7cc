package com.ixtalor.sdk.core.channel;

import android.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the ZIP End of Central Directory record. All ZIP fields are little-endian.
 */
public final class ZipUtils {
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    private static final int ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;
    private static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;
    private static final int ZIP64_EOCD_LOCATOR_SIG = 0x07064b50;
    private static final int UINT16_MAX_VALUE = 0xffff;

    /**
     * Gives the record, starting at position 0 of the buffer, and its offset in the file, or null
     * when there is none. The record may be followed by a comment of up to 65535 bytes, so the
     * nearest record to the end whose comment length reaches the end of the file is taken.
     */
    public static Pair<ByteBuffer, Long> findZipEndOfCentralDirectoryRecord(RandomAccessFile zip)
            throws IOException {
        long fileSize = zip.length();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }
        // The comment length field is 16 bits, so at most 65535 comment bytes follow the 22-byte
        // record, fewer in a small file: a 100-byte file gives 78.
        int maxCommentSize = (int) Math.min(UINT16_MAX_VALUE, fileSize - ZIP_EOCD_REC_MIN_SIZE);
        ByteBuffer buf = ByteBuffer.allocate(ZIP_EOCD_REC_MIN_SIZE + maxCommentSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long bufOffsetInFile = fileSize - buf.capacity();
        zip.seek(bufOffsetInFile);
        zip.readFully(buf.array(), buf.arrayOffset(), buf.capacity());

        // Starting from comment length 0 finds the record nearest the end first. The length check
        // rejects signature bytes that sit inside a comment.
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int eocdStart = buf.capacity() - ZIP_EOCD_REC_MIN_SIZE - commentSize;
            if (buf.getInt(eocdStart) == ZIP_EOCD_REC_SIG
                    && (buf.getShort(eocdStart + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET) & 0xffff) == commentSize) {
                buf.position(eocdStart);
                ByteBuffer eocd = buf.slice();
                // slice() starts at the record with position 0 but resets the order to big-endian,
                // so the order is set again.
                eocd.order(ByteOrder.LITTLE_ENDIAN);
                return Pair.create(eocd, bufOffsetInFile + eocdStart);
            }
        }
        return null;
    }

    /**
     * A ZIP64 archive has a ZIP64 End of Central Directory locator right before the record.
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile zip, long eocdOffset)
            throws IOException {
        // The locator is 20 bytes, so a record closer than that to the file start has none.
        long locatorOffset = eocdOffset - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorOffset < 0) {
            return false;
        }
        zip.seek(locatorOffset);
        // readInt is big-endian, so the bytes are reversed to compare with the little-endian
        // signature.
        return Integer.reverseBytes(zip.readInt()) == ZIP64_EOCD_LOCATOR_SIG;
    }

    public static long getZipEocdCentralDirectoryOffset(ByteBuffer eocd) {
        // The field is an unsigned 32-bit value; the mask keeps offsets above 2^31-1 positive.
        return eocd.getInt(eocd.position() + ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET) & 0xffffffffL;
    }

    public static long getZipEocdCentralDirectorySizeBytes(ByteBuffer eocd) {
        return eocd.getInt(eocd.position() + ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET) & 0xffffffffL;
    }
}
