package cn.alletia.nga.plugin.banner;

import cn.alletia.nga.properties.NGABannerProperties;

/**
 * Base of the plug-ins' banner loaders. loadBanner runs load unless a plug-in overrides it.
 */
public abstract class BannerPluginBase {

    public void loadBanner(NGABannerProperties properties) {
        load(properties);
    }

    public void load(NGABannerProperties properties) {
    }
}
