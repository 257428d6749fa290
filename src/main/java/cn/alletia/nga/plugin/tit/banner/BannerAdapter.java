/*
 * Puts a TIT banner into the request's container. loadBanner creates and adds a BannerView and
 * wires up its event handler and controller, and only then starts the fetch.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.app.Activity;
import android.view.ViewGroup;

import cn.alletia.nga.plugin.banner.BannerPluginBase;
import cn.alletia.nga.properties.NGABannerProperties;

/**
 * @ClassName:     BannerAdapter
 * @Description:   TIT banner广告
 */
public final class BannerAdapter extends BannerPluginBase {
    @Override
    public final void loadBanner(NGABannerProperties adProperties) {
        Activity activity = adProperties.getActivity();
        ViewGroup container = adProperties.getContainer();
        // Without an activity or a container the request returns silently, with no error callback.
        if(activity==null||container==null){
            return;
        }
        BannerView bannerView = new BannerView(adProperties.getActivity(), adProperties);
        adProperties.getContainer().addView(bannerView);
        // The listener must be set before fetchBanner, whose failure path calls it synchronously.
        bannerView.setListener(new BannerAdEventHandler(this, adProperties));
        adProperties.setController(new BannerController(this, bannerView));
        bannerView.fetchBanner();
    }
}
