/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a
 * caller-supplied 16-character key and an IV read once from the native library. Both methods
 * return null instead of throwing when the key length is not 16 or the cipher fails. Decrypt also
 * logs the failure.
 */
package cn.alletia.nga.common.net.dto.secure;

import cn.alletia.nga.common.SdkUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Aes {
    /**
     * Read once at class initialisation from the native library. StatSender passes it to both
     * encrypt and decrypt, so its stored records round-trip.
     */
    public static final String key = JniUtils.AWRYIOFDSGU();
    private static String iv = JniUtils.NJDHJSOYELDN();

    /**
     * The key bytes come from the platform default charset, so a 16-character single-byte key
     * gives a 128-bit AES key.
     */
    public static byte[] encrypt(byte[] plainText, String key) {
        byte[] encrypted = null;
        if (key != null && key.length() == 16) {
            try {
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
                encrypted = cipher.doFinal(plainText);
            } catch (Exception e) {

            }
        }
        return encrypted;
    }

    public static String decrypt(byte[] encrypted, String key) {
        String decrypted = null;
        if (key != null && key.length() == 16) {
            try {
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
                byte[] original = cipher.doFinal(encrypted);
                // Decoded with the platform default charset, the same one StatSender uses when it
                // calls getBytes on the JSON before encrypting.
                decrypted = new String(original);
            } catch (Exception e) {
                SdkUtils.logError("decrypt error " + e.getMessage());
            }
        }
        return decrypted;
    }
}
