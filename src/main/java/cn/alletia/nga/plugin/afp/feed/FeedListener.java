/*
 * Receives MMU feed results and hands them to the app. On success each item is wrapped as an
 * NGAAdInfo that carries its content and two reporters bound to the same MMUAdInfo, and the list
 * goes out inside one NGAFeedController. Success and failure also log stats, while onClicked only
 * reaches the app. The item reporters read the properties field for their click stats.
 */
package cn.alletia.nga.plugin.afp.feed;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGAAdInfo;
import cn.alletia.nga.properties.NGAFeedController;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.EventType;
import cn.alletia.nga.stat.StatReporter;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUFeedListener;

import java.util.ArrayList;
import java.util.List;

final class FeedListener implements MMUFeedListener {

    final NGAFeedProperties properties;

    FeedListener(FeedAd feedAd, NGAFeedProperties properties) {
        this.properties = properties;
    }

    @Override
    public void onRequestFeedAdSuccess(String adControlSlot, List<MMUAdInfo> adInfos) {
        List<NGAAdInfo> adSlotInfos = new ArrayList<NGAAdInfo>();
        for (int i = 0; i < adInfos.size(); i++) {
            MMUAdInfo mmuAdInfo = adInfos.get(i);
            // Null items are skipped, so three returned items with one null yield a list of two.
            if (mmuAdInfo != null) {
                NGAAdInfo adSlotInfo = new NGAAdInfo();
                adSlotInfo.setContent(mmuAdInfo.getContent());
                AdInfoEventReporter eventReporter = new AdInfoEventReporter(this, mmuAdInfo);
                adSlotInfo.setAdInfoEventStateReporter(eventReporter);
                AdInfoStateReporter stateReporter = new AdInfoStateReporter(this, mmuAdInfo);
                adSlotInfo.setStateReporter(stateReporter);
                adSlotInfos.add(adSlotInfo);
            }
        }
        // The controller is delivered before onShowAd, so the app holds the items when told to
        // show; an empty result still goes through this path.
        properties.getListener().onGetAdController(new NGAFeedController(adSlotInfos));
        properties.getListener().onShowAd();
        StatReporter.getInstance().reportEvent(properties, ActionType.FETCH.getValue());
        StatReporter.getInstance().reportEvent(properties, ActionType.IMP.getValue());
        // The request event is logged only once the answer arrives, together with fetch success
        // and impression.
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), AdType.FEED.getCode() + "", properties.getPolicySid());
        StatSender.getInstance().logEvent(EventType.FETCH_SUCCESS.getValue(), AdType.FEED.getCode() + "", properties.getPolicySid());
        StatSender.getInstance().logEvent(EventType.IMP.getValue(), AdType.FEED.getCode() + "", properties.getPolicySid());
    }

    @Override
    public void onRequestFeedAdFail(String adControlSlot, int errorCode) {
        properties.getListener().onErrorAd(errorCode, adControlSlot);
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), AdType.FEED.getCode() + "", properties.getPolicySid());
        // Failure also logs the request, then fetch failure with the slot as an extra value; the
        // app receives the slot string as its error message.
        StatSender.getInstance().logEvent(EventType.FETCH_FAIL.getValue(), AdType.FEED.getCode() + "", properties.getPolicySid(), adControlSlot);
    }

    @Override
    public void onClicked(String adControlSlot) {
        properties.getListener().onClickAd();
    }
}
