/*
 * Declares what an ad backend must provide: setup from the Application, one generate call per ad
 * format, each driven by that format's own properties type, and registration of Activity classes
 * by their class objects.
 */
package cn.alletia.nga.common.api;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public interface AdGenerator {

    void init(Application application);

    void generateFeed(NGAFeedProperties properties);

    void generateInsert(NGAInsertProperties properties);

    void generateWelcome(NGAWelcomeProperties properties);

    void generateVideo(NGAVideoProperties properties);

    void generateBanner(NGABannerProperties properties);

    void registerActivity(Class<? extends Activity> activityClass);
}
