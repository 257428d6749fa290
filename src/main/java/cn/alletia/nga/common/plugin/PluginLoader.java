/*
 * Maps two fixed class-name keys to the singleton generators of the AFP and TIT plug-ins, calling
 * init with the stored application the first time each key is obtained. setApplication must come
 * before the first obtain, or init receives null. Any other key throws PluginException; the set of
 * initialised keys is guarded by the synchronized obtain.
 */
package cn.alletia.nga.common.plugin;

import android.app.Application;

import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.plugin.afp.AFPFactoryImpl;
import cn.alletia.nga.plugin.tit.TITFactoryImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the plug-ins' ad generators by key, each initialised with the application once.
 */
public final class PluginLoader {
    public static final String afpFactoryImpl = "cn.alletia.nga.plugin.afp.AFPFactoryImpl";
    public static final String titFactoryImpl = "cn.alletia.nga.plugin.tit.TITFactoryImpl";

    private final Set<String> initialised = new HashSet<String>();
    private Application application;

    public void setApplication(Application application) {
        this.application = application;
    }

    public synchronized AdGenerator obtain(String key) throws PluginException {
        AdGenerator generator;
        if (afpFactoryImpl.equals(key)) {
            generator = AFPFactoryImpl.getInstance();
        } else if (titFactoryImpl.equals(key)) {
            generator = TITFactoryImpl.getInstance();
        } else {
            throw new PluginException("no plugin for " + key);
        }
        // The key is recorded only after init returns, so a failed init is tried again on the next
        // obtain of that key.
        if (!initialised.contains(key)) {
            try {
                generator.init(application);
            } catch (Exception e) {
                throw new PluginException("fail to init plugin " + key, e);
            }
            initialised.add(key);
        }
        return generator;
    }
}
