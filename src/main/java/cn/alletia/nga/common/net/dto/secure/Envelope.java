/*
 * Builds and opens an encrypted envelope. encode wraps the current thread's AES key with RSA and
 * places it before the AES-encrypted JSON, with both parts as Base64 without line breaks. decode
 * reverses only the AES layer, with the same thread's key. Failures reach callers as
 * EncodeException or DecodeException, thrown without being declared.
 */
package cn.alletia.nga.common.net.dto.secure;

import android.util.Base64;

import cn.alletia.nga.common.SdkUtils;

import org.json.JSONObject;

public final class Envelope {

    private static final ThreadLocal<String> keyHolder = new AesKeyThreadLocal();

    public static String encode(RsaCipher cipher, JSONObject json) {
        try {
            StringBuilder builder = new StringBuilder();
            // The AES key is Base64-encoded before RSA encryption, so the RSA input is ASCII text
            // and not raw key bytes.
            String encodedKey = new String(Base64.encode(keyHolder.get().getBytes("utf-8"), Base64.NO_WRAP));
            byte[] encryptedKey = cipher.encrypt(encodedKey.getBytes("UTF-8"));
            builder.append(Base64.encodeToString(encryptedKey, Base64.NO_WRAP));
            byte[] encryptedJson = SdkUtils.aesEncrypt(json.toString(), keyHolder.get());
            // The encrypted key and the encrypted JSON are joined with no separator between them.
            builder.append(Base64.encodeToString(encryptedJson, Base64.NO_WRAP));
            return builder.toString();
        } catch (Exception e) {
            SdkUtils.logError(e.getMessage());
            throw sneakyThrow(new EncodeException("encode err", e));
        }
    }

    public static byte[] decode(byte[] encrypted) {
        try {
            // SdkUtils.aesDecrypt is given Base64 text, so the raw response bytes are
            // Base64-encoded first.
            String base64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypted));
            byte[] decrypted = SdkUtils.aesDecrypt(base64, keyHolder.get());
            // not logged; building the text throws (DecodeException below) when decryption gave null
            (new String[1])[0] = "decode string = " + new String(decrypted, "UTF-8");
            return decrypted;
        } catch (Exception e) {
            throw sneakyThrow(new DecodeException("decode err", e));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Checked exceptions used as causes. The callers still receive them without a throws clause
     * because of sneakyThrow.
     */
    public static final class EncodeException extends Exception {
        public EncodeException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }

    public static final class DecodeException extends Exception {
        public DecodeException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }
}
