/*
 * Gives the app per-item hooks for one feed ad. Attaching its view, clicks and destroy each go to
 * the item's MMUAdInfo, and clicks are also counted in stats using the properties of the
 * FeedListener that created it.
 */
package cn.alletia.nga.plugin.afp.feed;

import android.view.ViewGroup;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGAAdInfoStateReporter;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.EventType;
import cn.alletia.nga.stat.StatReporter;

import com.alimama.config.MMUAdInfo;

final class AdInfoStateReporter implements NGAAdInfoStateReporter {

    private MMUAdInfo adInfo;
    private FeedListener feedListener;

    AdInfoStateReporter(FeedListener feedListener, MMUAdInfo mmuAdInfo) {
        this.feedListener = feedListener;
        adInfo = mmuAdInfo;
    }

    @Override
    public void onAttachAdView(ViewGroup viewGroup) {
        adInfo.attachAdView(viewGroup);
    }

    @Override
    public void onClickAd() {
        adInfo.onClickAd();
        // Click stats are recorded here rather than in FeedListener.onClicked, which only tells
        // the app.
        StatReporter.getInstance().reportEvent(feedListener.properties, ActionType.CLICK.getValue());
        StatSender.getInstance().logEvent(EventType.CLICK.getValue(), AdType.FEED.getCode() + "", feedListener.properties.getPolicySid());
    }

    @Override
    public void onDestroy() {
        adInfo.onDestroy();
    }
}
