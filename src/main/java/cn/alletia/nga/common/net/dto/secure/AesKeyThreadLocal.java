package cn.alletia.nga.common.net.dto.secure;

import java.security.SecureRandom;

/**
 * A random 16-character AES key per thread, so a request and its answer, encoded and decoded on
 * the same network thread, use the same key.
 */
final class AesKeyThreadLocal extends ThreadLocal<String> {
    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected String initialValue() {
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
