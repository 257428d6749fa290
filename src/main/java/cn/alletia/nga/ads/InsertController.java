/*
 * Retry controller set on insert properties after a failed setup; showAd reruns core setup with an
 * InsertShowCallback, and cancelAd and closeAd do nothing.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.properties.NGAInsertController;

final class InsertController implements NGAInsertController {
    final SdkInitListener initListener;

    InsertController(SdkInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public final void showAd() {
        initListener.sdk.initSdkForAd(
                initListener.properties, new InsertShowCallback(this));
    }

    @Override
    public final void cancelAd() {
        // empty
    }

    @Override
    public final void closeAd() {
        // empty
    }
}
