package cn.alletia.nga.plugin.feed;

/**
 * Base of the plug-ins' feed loaders.
 */
public abstract class FeedPluginBase {
}
