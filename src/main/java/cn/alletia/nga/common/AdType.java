/*
 * Ad formats, each tied to the fixed integer code that getCode returns.
 */
package cn.alletia.nga.common;

public enum AdType {
    WELCOME(5),
    INSERT(6),
    BANNER(7),
    VIDEO(18),
    FEED(19);

    private int code;

    AdType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
