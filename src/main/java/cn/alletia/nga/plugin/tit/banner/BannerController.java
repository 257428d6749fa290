/*
 * Lets the app show or hide a TIT banner only by toggling BannerView visibility; GONE on close
 * also frees the banner's layout space.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.view.View;

import cn.alletia.nga.properties.NGABannerController;

final class BannerController implements NGABannerController {
    private BannerView bannerView;

    BannerController(BannerAdapter adapter, BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void showAd() {
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void closeAd() {
        bannerView.setVisibility(View.GONE);
    }

}
