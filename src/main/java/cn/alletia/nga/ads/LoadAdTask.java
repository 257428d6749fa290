/*
 * Runnable that, once posted to TaskExecutor, asks an AdGenerator to build the ad that matches the
 * properties subclass and then reports success to the callback.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

final class LoadAdTask implements Runnable {
    private NGAProperties properties;
    private AdGenerator adGenerator;
    private InitCallback callback;

    LoadAdTask(AdSdkImpl sdk, NGAProperties properties,
               AdGenerator adGenerator, InitCallback callback) {
        this.properties = properties;
        this.adGenerator = adGenerator;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Exactly one branch runs for each subclass; an unmatched subclass generates nothing but
        // still reaches onSuccess below.
        if (properties instanceof NGABannerProperties) {
            adGenerator.generateBanner((NGABannerProperties) properties);
        } else if (properties instanceof NGAInsertProperties) {
            adGenerator.generateInsert((NGAInsertProperties) properties);
        } else if (properties instanceof NGAFeedProperties) {
            adGenerator.generateFeed((NGAFeedProperties) properties);
        } else if (properties instanceof NGAVideoProperties) {
            // Only the video branch catches its exception and logs it; an exception from the other
            // generators leaves run and skips the callback.
            try {
                adGenerator.generateVideo((NGAVideoProperties) properties);
            } catch (Exception e) {
                SdkUtils.logError(e.getMessage());
            }
        } else if (properties instanceof NGAWelcomeProperties) {
            adGenerator.generateWelcome((NGAWelcomeProperties) properties);
        }
        // onSuccess follows even after a logged video failure, because the catch does not return.
        if (callback != null)
            callback.onSuccess();
    }
}
