/*
 * Serves as the single AdGenerator for the TIT platform, reached through getInstance. Each
 * generate call builds a fresh plugin object and hands it the request, so nothing is kept between
 * requests. Interstitials go to InterstitialPlugin, banners to BannerAdapter and videos to
 * VideoAdLoader. init, registerActivity and the welcome and feed generators have empty bodies, so
 * those requests get no ad and no callback from this class.
 */
package cn.alletia.nga.plugin.tit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.plugin.tit.banner.BannerAdapter;
import cn.alletia.nga.plugin.tit.interstitial.InterstitialPlugin;
import cn.alletia.nga.plugin.tit.video.VideoAdLoader;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * @ClassName:     TITFactoryImpl
 * @Description:   TIT的广告生成工厂类
 */
public class TITFactoryImpl implements AdGenerator {
    public static final String ISNewUser = "isNewUser";
    public static final String PREFS_NAME = "newUser";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final AdGenerator instance = new TITFactoryImpl();
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor mEditor;

    public static AdGenerator getInstance() {
        return instance;
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void generateWelcome(final NGAWelcomeProperties welcomeProperties) {

    }

    @Override
    public void generateInsert(final NGAInsertProperties insertProperties) {
        new InterstitialPlugin().loadInsert(insertProperties);
    }

    @Override
    public void generateFeed(final NGAFeedProperties feedProperties) {

    }

    @Override
    public void generateBanner(final NGABannerProperties bannerProperties) {
        new BannerAdapter().loadBanner(bannerProperties);
    }

    @Override
    public void generateVideo(final NGAVideoProperties videoProperties) {
        new VideoAdLoader().init(videoProperties);
    }

    @Override
    public void registerActivity(final Class<? extends Activity> clazz) {

    }

}
