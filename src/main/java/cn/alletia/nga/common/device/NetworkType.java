package cn.alletia.nga.common.device;

/**
 * The kind of the active network connection.
 */
public enum NetworkType {
    NONE,
    WIFI,
    MOBILE
}
