package cn.alletia.nga.plugin.insert;

import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * Base of the plug-ins' insert (interstitial) loaders.
 */
public abstract class InsertPluginBase {

    public abstract void loadInsert(NGAInsertProperties properties);
}
