/*
 * Implements the SDK entry points: init starts core setup with a callback that ignores the result,
 * attach runs core setup for one ad and routes the outcome through AttachInitCallback to
 * SdkInitListener, and registerActivity hands an Activity class to a plugin from the loader.
 * initSdkForAd is also reused by the retry controllers, and resolveAdType gives the numeric ad
 * type sent in stat events and bid requests.
 */
package cn.alletia.nga.ads;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.common.plugin.PluginException;
import cn.alletia.nga.common.plugin.PluginLoader;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public final class AdSdkImpl implements NGASDK {

    @Override
    public final void init(Application app, String appId) {
        AdManager.getInstance()
                .initIfMainProcess(app.getApplicationContext(), appId, app, new NoopCallback(this));
    }

    @Override
    public final <T extends NGAProperties> void attach(T properties) {
        // SdkInitListener gets the final outcome, after the policy and ad-load steps have run.
        initSdkForAd(properties, new SdkInitListener(this, properties));
    }

    final <T extends NGAProperties> void initSdkForAd(T properties,
                                                      InitCallback listener) {
        // Core setup success leads to the policy request, and failure goes straight to the
        // listener's onFailure.
        AdManager.getInstance().initCore(properties.getActivity(), properties.getAppId(),
                new AttachInitCallback(this, properties, listener));
    }

    static <T extends NGAProperties> int resolveAdType(T properties) {
        // A properties object that is none of these five subclasses yields 0.
        if (properties instanceof NGABannerProperties)
            return AdType.BANNER.getCode();
        else if (properties instanceof NGAInsertProperties)
            return AdType.INSERT.getCode();
        else if (properties instanceof NGAWelcomeProperties)
            return AdType.WELCOME.getCode();
        else if (properties instanceof NGAFeedProperties)
            return AdType.FEED.getCode();
        else if (properties instanceof NGAVideoProperties)
            return AdType.VIDEO.getCode();
        else
            return 0;
    }

    @Override
    public final void registerActivity(Class<? extends Activity> cls) {
        // Failures are only logged, so a missing plugin does not reach the caller as an exception.
        try {
            AdManager.getInstance().getPluginLoader().obtain(PluginLoader.afpFactoryImpl)
                    .registerActivity(cls);
        } catch (PluginException e) {
            SdkUtils.logError(e.getMessage());
        } catch (Exception e) {
            SdkUtils.logError(e.getMessage());
        }
    }
}
