/*
 * Hex and MD5 helpers: md5 digests a string's bytes and renders the 16-byte digest through toHex
 * as 32 lowercase hex characters.
 */
package cn.alletia.nga.common.hash;

import java.security.MessageDigest;

public final class HashUtil {

    private static final String[] STR_DIGIT =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                    "a", "b", "c", "d", "e", "f"};

    public static String toHex(byte[] raw) {
        StringBuilder sb = new StringBuilder();
        int nibH, nibL;
        for (byte aRaw : raw) {
            int v = aRaw;
            // Bytes are signed, so -1 becomes 255, giving nibbles 15 and 15 and the text ff.
            if (v < 0) v += 256;
            nibH = v / 16;
            nibL = v % 16;
            sb.append(STR_DIGIT[nibH]).append(STR_DIGIT[nibL]);
        }
        return sb.toString();
    }

    public static String md5(String str) {

        String result = null;
        try {
            // getBytes uses the platform default charset; any exception, including a null str,
            // yields null.
            result = toHex(MessageDigest.getInstance("MD5").digest(str.getBytes()));
        } catch (Exception ignored) {

        }

        return result;
    }

}
