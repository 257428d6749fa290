// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Only what the afp plug-in calls; MMUSDKFactory hands out the one instance.
package com.alimama.mobile.sdk;

import android.app.Application;

import com.alimama.mobile.sdk.config.MmuProperties;

public interface MMUSDK {

    void init(Application application);

    /** Loads the ad the properties describe; their listener hears of it on the main thread. */
    void attach(MmuProperties properties);
}
