/*
 * Retry controller set on banner properties after a failed setup; showAd reruns core setup for the
 * same properties, and closeAd does nothing.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.properties.NGABannerController;

final class BannerController implements NGABannerController {

    final SdkInitListener initListener;

    BannerController(SdkInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public final void showAd() {
        initListener.sdk.initSdkForAd(
                initListener.properties, new BannerShowCallback(this));
    }

    @Override
    public final void closeAd() {
        // empty
    }
}
