/*
 * Finds the block that sits between a ZIP archive's entries and its central directory, and returns
 * it as a little-endian buffer. getApkSigningBlock opens the file and gets the
 * end-of-central-directory record through ZipUtils. It rejects ZIP64 archives, then checks that
 * the central directory ends exactly where that record starts. findApkSigningBlock then reads a
 * 24-byte footer just before the central directory, verifies two magic values and a size, and
 * reads the whole block once the size at its start matches the footer. Each failure is printed and
 * becomes a null result.
 */
package com.ixtalor.sdk.core.channel;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ApkSigningBlock {
    /**
     * The two magic longs are compared, read little-endian, against footer bytes 8-15 (LO) and
     * 16-23 (HI).
     */
    public static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    public static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    /**
     * The smallest central directory offset accepted, because a block is at least the 8-byte
     * leading size field plus the 24-byte footer.
     */
    public static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    /**
     * Returns null for a missing path, a non-file, no EOCD record, a ZIP64 archive or no valid
     * block. IOExceptions from reading propagate, and the finally block closes the file on every
     * path.
     */
    public static ByteBuffer getApkSigningBlock(File apk) throws IOException {
        if (apk == null || !apk.exists() || !apk.isFile()) {
            return null;
        }
        RandomAccessFile randomAccessFile = new RandomAccessFile(apk, "r");
        try {
            Pair<ByteBuffer, Long> eocdAndOffsetInFile = getEocd(randomAccessFile);
            if (eocdAndOffsetInFile == null) {
                return null;
            }
            ByteBuffer eocdBuf = eocdAndOffsetInFile.first;
            long eocdOffset = eocdAndOffsetInFile.second;

            // ZIP64 archives are rejected before any central directory offset is taken from the
            // EOCD record.
            if (ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(randomAccessFile, eocdOffset)) {
                System.out.println("ZIP64 APK not supported");
                return null;
            }

            // A -1 result is not checked here; it fails the minimum-size test in
            // findApkSigningBlock, which then returns null.
            long cdStartOffset = getCentralDirOffset(eocdBuf, eocdOffset);
            Pair<ByteBuffer, Long> pair = findApkSigningBlock(randomAccessFile, cdStartOffset);
            if (pair != null) {
                return pair.first;
            }
        } finally {
            randomAccessFile.close();
        }
        return null;
    }

    public static Pair<ByteBuffer, Long> getEocd(RandomAccessFile randomAccessFile) throws IOException {
        Pair<ByteBuffer, Long> eocdAndOffsetInFile =
                ZipUtils.findZipEndOfCentralDirectoryRecord(randomAccessFile);
        if (eocdAndOffsetInFile == null) {
            System.out.println("Not an APK file: ZIP End of Central Directory record not found");
            return null;
        }
        return eocdAndOffsetInFile;
    }

    /**
     * Accepts the offset only when the directory lies before the EOCD and its size reaches exactly
     * to it: an offset of 1000 with size 200 needs the EOCD at 1200, otherwise -1 is returned.
     */
    public static long getCentralDirOffset(ByteBuffer eocdBuf, long eocdOffset) {
        long cdStartOffset = ZipUtils.getZipEocdCentralDirectoryOffset(eocdBuf);
        if (cdStartOffset > eocdOffset) {
            System.out.println("ZIP Central Directory offset out of range: " + cdStartOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
            return -1;
        }
        long cdSizeBytes = ZipUtils.getZipEocdCentralDirectorySizeBytes(eocdBuf);
        if (cdStartOffset + cdSizeBytes != eocdOffset) {
            System.out.println("ZIP Central Directory is not immediately followed by End of"
                    + " Central Directory");
            return -1;
        }
        return cdStartOffset;
    }

    public static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile apk,
                                                             long centralDirOffset) throws IOException {
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            System.out.println("APK too small for APK Signing Block. ZIP Central Directory offset: "
                    + centralDirOffset);
            return null;
        }

        // Footer layout is bytes 0-7 for the block size, then two 8-byte magic values.
        ByteBuffer footer = ByteBuffer.allocate(24);
        footer.order(ByteOrder.LITTLE_ENDIAN);

        // The footer is the last 24 bytes before the central directory.
        apk.seek(centralDirOffset - footer.capacity());
        apk.readFully(footer.array(), footer.arrayOffset(), footer.capacity());

        if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO)
                || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
            System.out.println("No APK Signing Block before ZIP Central Directory");
            return null;
        }
        long apkSigBlockSizeInFooter = footer.getLong(0);
        // The stored size excludes the leading 8-byte size field, so it must at least cover the
        // footer and leave room to add 8 without overflowing an int.
        if ((apkSigBlockSizeInFooter < footer.capacity())
                || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
            System.out.println("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
            return null;
        }
        // The total adds the leading size field back; a footer size of 4088 gives 4096 bytes,
        // starting at centralDirOffset - 4096.
        int totalSize = (int) (apkSigBlockSizeInFooter + 8);
        long apkSigBlockOffset = centralDirOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            System.out.println("APK Signing Block offset out of range: " + apkSigBlockOffset);
            return null;
        }

        ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
        apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(apkSigBlockOffset);
        apk.readFully(apkSigBlock.array(), apkSigBlock.arrayOffset(), apkSigBlock.capacity());
        // The same size must be repeated in the first 8 bytes; otherwise the computed offset did
        // not land on the start of a block.
        long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            System.out.println("APK Signing Block sizes in header and footer do not match: "
                    + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
            return null;
        }

        // The buffer spans the whole block, both size fields included, at position 0, and the
        // offset is its absolute position in the file.
        return Pair.create(apkSigBlock, apkSigBlockOffset);
    }

}
