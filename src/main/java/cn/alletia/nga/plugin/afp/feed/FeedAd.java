/*
 * Starts a feed request: builds MMU feed properties for the activity and slot with no container,
 * selects the DATA acct mode, and lets FeedListener turn the returned items into NGA ad infos.
 */
package cn.alletia.nga.plugin.afp.feed;

import cn.alletia.nga.plugin.feed.FeedPluginBase;
import cn.alletia.nga.properties.NGAFeedProperties;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUFeedProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;

public final class FeedAd extends FeedPluginBase {

    public void load(NGAFeedProperties properties) {
        MMUSDK mmusdk = MMUSDKFactory.getMMUSDK();
        MMUFeedProperties mmuFeedProperties = new MMUFeedProperties(properties.getActivity(), properties.getSlotId());
        mmuFeedProperties.setAcct(MmuProperties.ACCT.DATA);
        mmuFeedProperties.setMMUFeedListener(new FeedListener(this, properties));
        mmusdk.attach(mmuFeedProperties);
    }
}
