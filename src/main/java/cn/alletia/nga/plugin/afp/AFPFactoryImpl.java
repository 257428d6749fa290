/*
 * Implements the AdGenerator entry points on top of the MMU SDK. init and registerActivity pass
 * straight to the SDK, and each generate method makes a fresh per-request adapter that builds SDK
 * properties from the NGA properties and attaches them. One shared instance is exposed through
 * getInstance, and the class keeps no other state, so separate ad requests never share an adapter.
 */
package cn.alletia.nga.plugin.afp;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.plugin.afp.banner.BannerAd;
import cn.alletia.nga.plugin.afp.feed.FeedAd;
import cn.alletia.nga.plugin.afp.insert.MmuInsertAdapter;
import cn.alletia.nga.plugin.afp.welcome.MmuWelcomeAdapter;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUSDKFactory;

public class AFPFactoryImpl implements AdGenerator {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AdGenerator INSTANCE = new AFPFactoryImpl();

    public static AdGenerator getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application app) {
        MMUSDK mmusdk = MMUSDKFactory.getMMUSDK();
        mmusdk.init(app);
    }

    @Override
    public void registerActivity(Class<? extends Activity> clz) {
        MMUSDKFactory.registerAcvitity(clz);
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {

    }

    @Override
    public void generateBanner(NGABannerProperties properties) {
        // A new BannerAd is made for each call; it hands a controller back through the properties
        // object so the caller can show or close this banner later.
        BannerAd banner = new BannerAd();
        banner.load(properties);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
        MmuWelcomeAdapter welcomeAdapter = new MmuWelcomeAdapter();
        welcomeAdapter.loadWelcome(properties);
    }

    @Override
    public void generateInsert(NGAInsertProperties properties) {
        MmuInsertAdapter insertAdapter = new MmuInsertAdapter();
        insertAdapter.loadInsert(properties);
    }

    @Override
    public void generateFeed(NGAFeedProperties properties) {
        FeedAd feedAd = new FeedAd();
        feedAd.load(properties);
    }

}
