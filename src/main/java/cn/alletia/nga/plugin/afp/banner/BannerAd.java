/*
 * Turns NGA banner properties into MMU BannerProperties for the same activity, slot and container.
 * It wires BannerListener for callbacks and BannerController for show and close, then attaches
 * them to the SDK to start loading.
 */
package cn.alletia.nga.plugin.afp.banner;

import cn.alletia.nga.plugin.banner.BannerPluginBase;
import cn.alletia.nga.properties.NGABannerProperties;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.BannerProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;

public final class BannerAd extends BannerPluginBase {

    public void load(NGABannerProperties properties) {
        MMUSDK mmusdk = MMUSDKFactory.getMMUSDK();
        BannerProperties bannerProperties = new BannerProperties(properties.getActivity(), properties
                .getSlotId(), properties.getContainer());
        bannerProperties.setStretch(true);
        bannerProperties.setManualRefresh(false); // 手动模式设置
        bannerProperties.setMMUListener(new BannerListener(this, properties));
        // The controller is stored on the caller's properties before attach is called, so it is in
        // place before the SDK starts the request.
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        BannerController bannerController = new BannerController(this, bannerProperties);
        properties.setController(bannerController);
        mmusdk.attach(bannerProperties);
    }
}
