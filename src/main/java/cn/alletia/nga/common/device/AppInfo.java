package cn.alletia.nga.common.device;

import android.content.Context;
import android.os.Build;

/**
 * Data of the app and the system it runs on.
 */
public final class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getRomName() {
        return Build.DISPLAY;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
