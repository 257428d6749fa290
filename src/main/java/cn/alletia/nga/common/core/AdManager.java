package cn.alletia.nga.common.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import cn.brivovia.library.task.TaskExecutor;
import cn.alletia.nga.common.ChannelUtils;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.device.AppInfo;
import cn.alletia.nga.common.device.DeviceInfo;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.common.plugin.PluginLoader;
import cn.alletia.nga.common.setting.SettingManager;
import cn.alletia.nga.library.stat.sender.StatThread;

import org.json.JSONObject;

/**
 * Holds the SDK's process state: context, app id, device data, the settings from sdk.sys.init
 * and the plug-in loader. Process init runs on a background task.
 */
public final class AdManager {
    private static final AdManager instance = new AdManager();

    private final SettingManager settings = new SettingManager();
    private final PluginLoader pluginLoader = new PluginLoader();
    private Context appContext;
    private String appId;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private volatile boolean initialized;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Runs only in the main process, whose name is the package name. The callback gets the
     * outcome of the process init.
     */
    public void initIfMainProcess(Context context, String appId, Application app, InitCallback callback) {
        if (!context.getPackageName().equals(processName(context))) {
            return;
        }
        keep(context, appId, app);
        StatThread.start(context);
        TaskExecutor.execute(new ProcessInitTask(callback));
    }

    /**
     * onSuccess at once when the process init has run; otherwise runs it (with the activity's
     * context if init was never called) and reports its outcome.
     */
    public void initCore(Activity activity, String appId, InitCallback callback) {
        if (initialized) {
            callback.onSuccess();
            return;
        }
        if (appContext == null) {
            keep(activity.getApplicationContext(), appId, activity.getApplication());
        }
        TaskExecutor.execute(new ProcessInitTask(callback));
    }

    private void keep(Context context, String appId, Application app) {
        this.appContext = context;
        this.appId = appId;
        this.appInfo = new AppInfo(context);
        this.deviceInfo = new DeviceInfo(context, appId);
        pluginLoader.setApplication(app);
    }

    /**
     * Fetches the settings, sets up the request cipher and the plug-ins. False on any failure.
     */
    synchronized boolean runProcessInit() {
        if (initialized) {
            return true;
        }
        try {
            JSONObject json = SiriusApi.initSystem(appId, appInfo, deviceInfo);
            if (json == null) {
                return false;
            }
            settings.setSettings(json);
            ChannelUtils.initConfig(settings);
            initialized = true;
            pluginLoader.obtain(PluginLoader.afpFactoryImpl);
            pluginLoader.obtain(PluginLoader.titFactoryImpl);
            return true;
        } catch (Exception e) {
            SdkUtils.logError(e.getMessage());
            return false;
        }
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public SettingManager getSettings() {
        return settings;
    }

    public SettingManager getConfigStoreRef() {
        return settings;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }
}
