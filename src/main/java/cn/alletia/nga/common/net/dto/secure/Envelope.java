package cn.alletia.nga.common.net.dto.secure;

import android.util.Base64;

import cn.alletia.nga.common.SdkUtils;

import org.json.JSONObject;

public final class Envelope {

    private static final ThreadLocal<String> keyHolder = new AesKeyThreadLocal();

    public static String encode(RsaCipher cipher, JSONObject json) {
        try {
            StringBuilder builder = new StringBuilder();
            String rsa_key = new String(Base64.encode(keyHolder.get().getBytes("utf-8"), Base64.NO_WRAP));
            byte[] rsa_data = cipher.encrypt(rsa_key.getBytes("UTF-8"));
            builder.append(Base64.encodeToString(rsa_data, Base64.NO_WRAP));
            byte[] data = SdkUtils.aesEncrypt(json.toString(), keyHolder.get());
            builder.append(Base64.encodeToString(data, Base64.NO_WRAP));
            return builder.toString();
        } catch (Exception e) {
            SdkUtils.logError(e.getMessage());
            throw sneakyThrow(new EncodeException("encode err", e));
        }
    }

    public static byte[] decode(byte[] encode_data) {
        try {
            byte[] encodeBase64 = org.apache.commons.codec.binary.Base64.encodeBase64(encode_data);
            String base64Encode = new String(encodeBase64);
            byte[] decrypt_data = SdkUtils.aesDecrypt(base64Encode, keyHolder.get());
            // not logged; building the text throws (DecodeException below) when decryption gave null
            (new String[1])[0] = "decode string = " + new String(decrypt_data, "UTF-8");
            return decrypt_data;
        } catch (Exception e) {
            throw sneakyThrow(new DecodeException("decode err", e));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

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
