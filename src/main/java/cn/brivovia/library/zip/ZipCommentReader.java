package cn.brivovia.library.zip;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the comment of a zip file (such as an APK) from its end-of-central-directory record.
 */
public final class ZipCommentReader {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private ZipCommentReader() {
    }

    /**
     * The comment as UTF-8 text, "" for a zip without one, null when no record is found.
     */
    public static String read(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long length = file.length();
            // The record ends the file and its comment is at most 65535 bytes long.
            int size = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            byte[] tail = new byte[size];
            file.seek(length - size);
            file.readFully(tail);
            for (int i = size - EOCD_SIZE; i >= 0; i--) {
                int signature = (tail[i] & 0xFF) | (tail[i + 1] & 0xFF) << 8
                        | (tail[i + 2] & 0xFF) << 16 | (tail[i + 3] & 0xFF) << 24;
                int commentLength = (tail[i + 20] & 0xFF) | (tail[i + 21] & 0xFF) << 8;
                if (signature == EOCD_SIGNATURE && i + EOCD_SIZE + commentLength == size) {
                    return new String(tail, i + EOCD_SIZE, commentLength, "UTF-8");
                }
            }
            return null;
        } finally {
            file.close();
        }
    }
}
