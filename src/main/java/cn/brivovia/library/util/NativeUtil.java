package cn.brivovia.library.util;

/**
 * The library's native decoder for hidden values. Deliberately no working decoder here: a hidden
 * value stays unread and decodes to nothing.
 */
public final class NativeUtil {
    private NativeUtil() {
    }

    public static byte[] a(byte[] data) {
        return null;
    }
}
