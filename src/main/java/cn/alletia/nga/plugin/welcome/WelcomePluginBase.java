package cn.alletia.nga.plugin.welcome;

import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * Base of the plug-ins' welcome (splash) loaders.
 */
public abstract class WelcomePluginBase {

    public abstract void loadWelcome(NGAWelcomeProperties properties);
}
