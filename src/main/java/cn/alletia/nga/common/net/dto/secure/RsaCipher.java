/*
 * Holds one process-wide RSA public key, parsed from Base64 X.509 text on the first getInstance
 * call, and encrypts small byte arrays with it using PKCS#1 v1.5 padding. Later getInstance calls
 * ignore their key argument and return the same instance. The Cipher is created on the first
 * encrypt and reused after that. encrypt is synchronized because a Cipher object holds state
 * between calls. Failures are rethrown without a throws clause as InitException or
 * EncryptException.
 */
package cn.alletia.nga.common.net.dto.secure;

import android.util.Base64;

import cn.alletia.nga.common.SdkUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    /**
     * volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * built object.
     */
    private static volatile RsaCipher instance = null;
    private PublicKey publicKey = null;
    private Cipher cipher = null;

    private RsaCipher() {
    }

    public static RsaCipher getInstance(String key) {
        if (instance == null) {
            synchronized (RsaCipher.class) {
                if (instance == null) {
                    // The key is parsed into a local object first. The shared field is set only on
                    // success, so a failed parse leaves instance null and the next call tries
                    // again.
                    RsaCipher created = new RsaCipher();

                    try {
                        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
                        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                        created.publicKey = keyFactory.generatePublic(keySpec);
                    } catch (Exception e) {
                        SdkUtils.logError("init err" + e);
                        throw sneakyThrow(new RsaCipher.InitException("fail to init", e));
                    }

                    instance = created;
                }
            }
        }

        return instance;
    }

    /**
     * Only called from the synchronized encrypt, so the lazy creation of cipher happens under the
     * instance lock.
     */
    private Cipher getCipher() {
        if (this.cipher != null) {
            return this.cipher;
        } else {
            try {
                this.cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                this.cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
                return this.cipher;
            } catch (Exception e) {
                SdkUtils.logError("init err" + e);
                throw sneakyThrow(new RsaCipher.InitException("Fail to init", e));
            }
        }
    }

    /**
     * With PKCS#1 padding, the input may be at most the key size minus 11 bytes. For example, a
     * 2048-bit key accepts up to 245 bytes.
     */
    public final synchronized byte[] encrypt(byte[] plain) {
        try {
            return this.getCipher().doFinal(plain);
        } catch (Exception e) {
            throw sneakyThrow(new RsaCipher.EncryptException("Error when encrypt", e));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class EncryptException extends Exception {
        public EncryptException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }

    public static final class InitException extends Exception {
        public InitException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }
}
