/*
 * Declares three calls on the SDK: init with the application and app id, attach properties, and
 * register an activity class.
 */
package cn.alletia.nga;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.properties.NGAProperties;

/**
 * The ad SDK's public face.
 */
public interface NGASDK {
    void init(Application app, String appId);

    <T extends NGAProperties> void attach(T properties);

    void registerActivity(Class<? extends Activity> cls);
}
