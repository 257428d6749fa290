package cn.brivovia.library.codec;

/**
 * The library's keyed decoder for hidden values. Deliberately no working decoder here: a hidden
 * value stays unread and decodes to nothing.
 */
public final class KeyedDecoder {
    public static final String DEFAULT_KEY = "";

    private KeyedDecoder() {
    }

    public static byte[] decode(String data, String key) {
        return new byte[0];
    }
}
