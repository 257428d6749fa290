/*
 * Wraps android.util.Log under a tag cut from the given name, mapping log to info, log(Throwable)
 * to warn, debug to debug and error to error.
 */
package cn.brivovia.library.log.core;

import android.util.Log;

/**
 * The library's logger, writing to android.util.Log under the name it was got with.
 */
public final class Logger {
    private final String tag;

    private Logger(String name) {
        // "a.b.Foo" gives "Foo"; with no dot, lastIndexOf returns -1 and the whole name is kept.
        this.tag = name.substring(name.lastIndexOf('.') + 1);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public void log(Throwable throwable) {
        Log.w(tag, throwable);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void error(Throwable throwable) {
        Log.e(tag, "", throwable);
    }
}
