// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Remembers the application and the registered activity; attach starts the properties' own load.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.app.Application;

import com.alimama.mobile.sdk.MMUSDK;

public final class MMUSDKFactory {

    private static Application application;
    private static Class<? extends Activity> registeredActivity;

    private static final MMUSDK SDK = new MMUSDK() {
        @Override
        public void init(Application app) {
            application = app;
        }

        @Override
        public void attach(MmuProperties properties) {
            properties.load();
        }
    };

    public static MMUSDK getMMUSDK() {
        return SDK;
    }

    public static void registerAcvitity(Class<? extends Activity> activityClass) {
        registeredActivity = activityClass;
    }
}
