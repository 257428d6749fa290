package cn.alletia.nga.common.core.init;

/**
 * The sink a Prefs holder is built with.
 */
public interface Initializer {
}
