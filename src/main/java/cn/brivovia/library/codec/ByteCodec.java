package cn.brivovia.library.codec;

/**
 * The library's byte codec for hidden values. Deliberately no working codec here: the hiding is
 * not reproduced, so bytes pass through unchanged.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] encode(byte[] data) {
        return data;
    }

    public static byte[] decode(byte[] data) {
        return data;
    }
}
