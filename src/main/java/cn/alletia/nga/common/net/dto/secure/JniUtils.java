/*
 * Supplies Aes's key and IV strings from the native JniUtils library, loaded on class
 * initialisation.
 */
package cn.alletia.nga.common.net.dto.secure;

public class JniUtils {

    public static native String AWRYIOFDSGU();

    public static native String NJDHJSOYELDN();

    static {
        System.loadLibrary("JniUtils");
    }

}
