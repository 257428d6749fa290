/*
 * Posted after a banner setup failure, it reports error code 10001 to the banner listener; only
 * banner properties get this task, so the cast holds.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.properties.NGABannerProperties;

final class InitErrorTask implements Runnable {

    private SdkInitListener initListener;

    InitErrorTask(SdkInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public final void run() {
        ((NGABannerProperties) initListener.properties).getListener().onErrorAd(
                10001, "Init SDK Failed");
    }
}
