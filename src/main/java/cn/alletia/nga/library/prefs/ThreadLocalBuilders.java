/*
 * Gives each thread one reusable StringBuilder and empties it on every obtain. A caller must
 * therefore finish with it before the same thread calls obtain again.
 */
package cn.alletia.nga.library.prefs;

import java.util.regex.Pattern;

public final class ThreadLocalBuilders {
    private static ThreadLocal<StringBuilder> builders;

    static {
        Pattern.compile("'");
    }

    public static StringBuilder obtain() {
        if (builders == null) {
            builders = new ThreadLocal();
        }

        StringBuilder b = builders.get();
        if (b == null) {
            b = new StringBuilder();
            builders.set(b);
        }

        b.delete(0, b.length());
        return b;
    }

}
