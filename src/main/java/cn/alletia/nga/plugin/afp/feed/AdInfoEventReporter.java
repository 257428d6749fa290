/*
 * Forwards each event code and name that the app reports for one feed item straight to that item's
 * MMUAdInfo, adding no stats of its own.
 */
package cn.alletia.nga.plugin.afp.feed;

import cn.alletia.nga.properties.NGAAdInfoEventStateReporter;

import com.alimama.config.MMUAdInfo;

final class AdInfoEventReporter implements NGAAdInfoEventStateReporter {
    private MMUAdInfo adInfo;

    AdInfoEventReporter(FeedListener feedListener, MMUAdInfo mmuAdInfo) {
        adInfo = mmuAdInfo;
    }

    @Override
    public void onEvent(int what, String event) {
        adInfo.onEvent(what, event);
    }
}
