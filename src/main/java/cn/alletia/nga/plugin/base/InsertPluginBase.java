package cn.alletia.nga.plugin.base;

import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * Base of an insert plug-in that installs its ad on the properties: loadInsert runs install,
 * which sets the listener and the controller; the controller's showAd loads and shows the ad.
 */
public abstract class InsertPluginBase {

    public abstract void install(NGAInsertProperties properties);

    public void loadInsert(NGAInsertProperties properties) {
        install(properties);
    }
}
