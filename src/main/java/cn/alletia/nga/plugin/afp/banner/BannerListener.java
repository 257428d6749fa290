/*
 * Bridges MMU banner callbacks to the app's NGA listener. Each step is recorded twice: as
 * StatReporter actions, and as StatSender events tagged with the banner ad type code and the
 * policy sid.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.ViewGroup;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.EventType;
import cn.alletia.nga.stat.StatReporter;

import com.alimama.listener.MMUListener;

final class BannerListener implements MMUListener {
    private NGABannerProperties properties;

    BannerListener(BannerAd bannerAd, NGABannerProperties properties) {
        this.properties = properties;
    }

    @Override
    public void onInitFinish() {
        properties.getListener().onInitFinish();
    }

    @Override
    public void onRequestAd() {
        properties.getListener().onRequestAd();
        // Logs the request after the app has been told, using the same type code and policy sid as
        // every other banner event.
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
    }

    @Override
    public void onReceiveAd(ViewGroup viewGroup) {
        // A received banner is treated as shown: the app gets onShowAd, and both fetch and
        // impression are counted at once.
        properties.getListener().onShowAd();
        StatReporter.getInstance().reportEvent(properties, ActionType.IMP.getValue());
        StatReporter.getInstance().reportEvent(properties, ActionType.FETCH.getValue());
        StatSender.getInstance().logEvent(EventType.FETCH_SUCCESS.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
        StatSender.getInstance().logEvent(EventType.IMP.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
    }

    @Override
    public void onFailedReceiveAd() {
        // The callback carries no reason, so a fixed code 11001 and a fixed message are passed on.
        properties.getListener().onErrorAd(11001, "Receive Ad Failed");
        StatSender.getInstance().logEvent(EventType.FETCH_FAIL.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
    }

    @Override
    public void onClickAd() {
        properties.getListener().onClickAd();
        StatReporter.getInstance().reportEvent(properties, ActionType.CLICK.getValue());
        StatSender.getInstance().logEvent(EventType.CLICK.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
    }

    @Override
    public boolean onCloseAd() {
        // Logged before asking the app, so the close is recorded whatever the app's listener
        // returns; that answer is what this callback returns to the SDK.
        StatSender.getInstance().logEvent(EventType.CLOSE.getValue(), AdType.BANNER.getCode() + "", properties.getPolicySid());
        return properties.getListener().onCloseAd();
    }

}
