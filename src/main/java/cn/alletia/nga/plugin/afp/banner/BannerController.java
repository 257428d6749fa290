/*
 * Lets the caller show or close a banner by forwarding to the controller inside the SDK's
 * BannerProperties; it keeps no state of its own.
 */
package cn.alletia.nga.plugin.afp.banner;

import cn.alletia.nga.properties.NGABannerController;

import com.alimama.mobile.sdk.config.BannerProperties;

final class BannerController implements NGABannerController {

    private BannerProperties properties;

    BannerController(BannerAd bannerAd, BannerProperties bannerProperties) {
        properties = bannerProperties;
    }

    @Override
    public void showAd() {
        properties.getController().show();
    }

    @Override
    public void closeAd() {
        properties.getController().close();
    }

}
