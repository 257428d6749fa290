/*
 * Completes a banner retry: after setup succeeds it calls showAd on whatever controller the banner
 * properties hold at that moment, and a failure is ignored.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerShowCallback implements InitCallback {
    private BannerController controller;

    BannerShowCallback(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess() {
        // The null check skips the call when no controller is set.
        if (((NGABannerProperties) controller.initListener.properties).getController() != null) {
            ((NGABannerProperties) controller.initListener.properties)
                    .getController().showAd();
        }
    }

    @Override
    public final void onFailure() {
        // empty
    }
}
