/*
 * Every listener funnels into call(), which prints the line and appends it to calls under its
 * lock. waitFor polls called() or a controller while moving Robolectric's main looper on in 100 ms
 * steps, so SDK work and timers can progress. The six ads are attached in one order and awaited in
 * the same order. After that the video is preloaded, shown and played, and the insert is closed.
 * The run then waits for stat and log uploads before checking request counts and that no listener
 * reported an error.
 */
package org.cocos2dx.cpp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.plugin.tit.video.VideoAdActivity;
import cn.alletia.nga.properties.NGAAdInfo;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedController;
import cn.alletia.nga.properties.NGAFeedListener;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;
import cn.alletia.stub.server.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.CaveApplication;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The example run by Start (not a test: its name keeps it out of the test run). Robolectric plays
 * Android: it creates CaveApplication from the manifest (which inits the ad SDK with its app id)
 * and launches AppActivity; the single method then does the game's part for the ad SDK: one ad of
 * each kind, listeners that print their calls, a bounded wait for them, and a print of what the
 * stand-in ad server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    /**
     * Bound in real milliseconds on each ad step; once it passes, waitFor returns false and the
     * matching assertion fails.
     */
    private static final long WAIT_MS = 20000;
    /** The stats thread sends 10 s after the start, then at most every 30 s (later events wait). */
    private static final long STATS_WAIT_MS = 75000;

    /** Every listener call, e.g. "insert: onReadyAd". */
    private final List<String> calls = new ArrayList<String>();
    /** Kept here: the feed properties hold their listener weakly. */
    private NGAFeedListener feedListener;

    @BeforeClass
    public static void startServer() {
        // Runs inside Robolectric before it creates the application, so the SDK's init already
        // finds nga.server.url pointing at the stand-in server.
        System.out.println("ad server at " + AdServer.start());
    }

    /**
     * Stops the server once every test in the class has run.
     */
    @AfterClass
    public static void stopServer() {
        AdServer.stop();
    }

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName());
        assertTrue(application instanceof CaveApplication);
        // The SDK is not ready as soon as the application exists, so this polls isInitialized.
        assertTrue("SDK initialised", waitFor(WAIT_MS, () -> AdManager.getInstance().isInitialized()));
        System.out.println("SDK initialised with app id " + AdManager.getInstance().getAppId());

        // setup() runs create, start and resume, as Android does on launch.
        ActivityController<AppActivity> activityController = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = activityController.get();
        System.out.println("activity: " + activity.getClass().getName());

        // Containers for the ads that draw into the game's window.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout webBannerBox = new FrameLayout(activity);
        FrameLayout afpBannerBox = new FrameLayout(activity);
        FrameLayout welcomeBox = new FrameLayout(activity);
        FrameLayout feedBox = new FrameLayout(activity);
        column.addView(webBannerBox);
        column.addView(afpBannerBox);
        column.addView(welcomeBox);
        column.addView(feedBox);
        // Adding the column leaves the game's existing content in place and stacks the four ad
        // boxes in one full-size column.
        activity.addContentView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        NGASDK sdk = NGASDKFactory.getNGASDK();
        String appId = AdServer.APP_ID;

        // Each ad gets properties that tie together the activity, the app id and an AdServer
        // position, plus a listener that records its calls; banner and welcome also get a box to
        // draw into.
        NGABannerProperties webBanner = new NGABannerProperties(activity, appId, AdServer.POS_BANNER_WEB, webBannerBox);
        webBanner.setListener(new BannerCalls("web banner"));
        sdk.attach(webBanner);

        NGABannerProperties afpBanner = new NGABannerProperties(activity, appId, AdServer.POS_BANNER_AFP, afpBannerBox);
        afpBanner.setListener(new BannerCalls("afp banner"));
        sdk.attach(afpBanner);

        // Insert and video get no box: the insert is shown from its listener, and the video plays
        // in its own activity.
        NGAInsertProperties insert = new NGAInsertProperties(activity, appId, AdServer.POS_INSERT);
        insert.setListener(new InsertCalls(insert));
        sdk.attach(insert);

        NGAWelcomeProperties welcome = new NGAWelcomeProperties(activity, appId, AdServer.POS_WELCOME, welcomeBox);
        welcome.setListener(new WelcomeCalls());
        sdk.attach(welcome);

        NGAFeedProperties feed = new NGAFeedProperties(activity, appId, AdServer.POS_FEED);
        // Kept in a field because a local variable would be the listener's only strong reference.
        feedListener = new FeedCalls(feedBox);
        feed.setListener(feedListener);
        sdk.attach(feed);

        NGAVideoProperties video = new NGAVideoProperties(activity, appId, AdServer.POS_VIDEO);
        video.setListener(new VideoCalls());
        sdk.attach(video);

        // The web banner's page would run in the WebView; Robolectric's WebView loads no page, so
        // the web banner goes as far as its view and controller.
        assertTrue("web banner controller", waitFor(WAIT_MS, () -> webBanner.getController() != null));
        // Prints how many views the SDK put in the web banner's box and the class of the
        // controller it produced.
        System.out.println("web banner: view added (" + webBannerBox.getChildCount() + "), controller "
                + webBanner.getController().getClass().getSimpleName());
        // These waits run one after another, each with its own WAIT_MS, while the looper keeps
        // running for every ad.
        assertTrue("afp banner shown", waitFor(WAIT_MS, () -> called("afp banner: onShowAd")));
        assertTrue("insert shown", waitFor(WAIT_MS, () -> called("insert: onShowAd")));
        assertTrue("welcome shown", waitFor(WAIT_MS, () -> called("welcome: onShowAd")));
        assertTrue("feed received", waitFor(WAIT_MS, () -> called("feed: onGetAdController")));

        assertTrue("video controller", waitFor(WAIT_MS, () -> video.getController() != null));
        // The video is fetched on preloadAd, and showCacheAd then plays the cached ad in
        // VideoAdActivity.
        video.getController().preloadAd();
        assertTrue("video preloaded", waitFor(WAIT_MS, () -> called("video: onPreloadAd")));
        System.out.println("video: hasCacheAd " + video.getController().hasCacheAd());
        video.getController().showCacheAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("video activity started", intent != null
                && VideoAdActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Android would start the activity the SDK asked for; Robolectric only records the intent.
        ActivityController<VideoAdActivity> videoActivity = Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        // Completion comes as waitFor's idle steps advance the activity's clock.
        assertTrue("video completed", waitFor(WAIT_MS, () -> called("video: onCompletedAd")));
        // Runs the rest of the video activity's lifecycle, then releases the cached ad.
        videoActivity.pause().stop().destroy();
        video.getController().destroyAd();

        // Closing the insert is the last ad event before the run waits for stat and log requests.
        insert.getController().closeAd();
        assertTrue("stats reported", waitFor(WAIT_MS, () -> !AdServer.received("sdk.ad.stat").isEmpty()));
        // 75 s covers 10 s to the first send plus two 30 s intervals, with 5 s to spare.
        assertTrue("stats logged", waitFor(STATS_WAIT_MS, () -> !AdServer.received("sdk.biz.log").isEmpty()));

        System.out.println("the ad server received (topic and data):");
        for (AdServer.Request request : AdServer.received()) {
            // Prints each request's topic and, for JSON bodies, only their data field.
            System.out.println("  " + request.topic + (request.json == null ? "" : " " + dataOf(request.json)));
        }
        // One init for the app, one policy request for each of the six attached ads, and at least
        // five bids.
        assertEquals(1, AdServer.received("sdk.sys.init").size());
        assertEquals(6, AdServer.received("sdk.ad.policy").size());
        assertTrue(AdServer.received("sdk.ad.bid").size() >= 5);
        // Any onErrorAd line fails the run, with that line as the message.
        synchronized (calls) {
            for (String call : calls) {
                assertFalse(call, call.contains("onErrorAd"));
            }
        }
        // Ends the game activity's lifecycle.
        activityController.pause().stop().destroy();
    }

    /**
     * Returns the request's data field, which is null when absent, or the raw string when the body
     * is not JSON.
     */
    private static Object dataOf(String json) {
        try {
            return new JSONObject(json).opt("data");
        } catch (JSONException e) {
            return json;
        }
    }

    /** Lets the main looper run (and its clock go on) until done, for at most ms of real time. */
    private static boolean waitFor(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each pass advances the looper clock by 100 ms, checks the condition, then sleeps 100
            // ms of real time; with WAIT_MS 20000 that is about 100 passes at most, and an
            // interrupt ends the wait with false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Prints and records one call as "ad: call" under the calls lock, which called() and the final
     * check also take.
     */
    private void call(String ad, String call) {
        String line = ad + ": " + call;
        System.out.println("listener " + line);
        synchronized (calls) {
            calls.add(line);
        }
    }

    private boolean called(String line) {
        synchronized (calls) {
            return calls.contains(line);
        }
    }

    /**
     * Shared by both banners, which are told apart by the name passed in.
     */
    private final class BannerCalls implements NGABannerListener {
        private final String ad;

        BannerCalls(String ad) {
            this.ad = ad;
        }

        @Override
        public void onInitFinish() {
            call(ad, "onInitFinish");
        }

        @Override
        public void onRequestAd() {
            call(ad, "onRequestAd");
        }

        @Override
        public void onShowAd() {
            call(ad, "onShowAd");
        }

        @Override
        public void onClickAd() {
            call(ad, "onClickAd");
        }

        @Override
        public boolean onCloseAd() {
            call(ad, "onCloseAd");
            return false;
        }

        @Override
        public void onErrorAd(int code, String message) {
            call(ad, "onErrorAd " + code + " " + message);
        }
    }

    /**
     * Holds its properties so it can reach the controller when the insert becomes ready.
     */
    private final class InsertCalls implements NGAInsertListener {
        private final NGAInsertProperties properties;

        InsertCalls(NGAInsertProperties properties) {
            this.properties = properties;
        }

        @Override
        public void onInitFinish() {
            call("insert", "onInitFinish");
        }

        @Override
        public void onReadyAd() {
            call("insert", "onReadyAd");
            // The game shows the insert once it is ready.
            properties.getController().showAd();
        }

        @Override
        public void onShowAd() {
            call("insert", "onShowAd");
        }

        @Override
        public void onClickAd() {
            call("insert", "onClickAd");
        }

        @Override
        public void onCloseAd() {
            call("insert", "onCloseAd");
        }

        /**
         * The insert listener has two close callbacks; this one puts the clicked flag into the
         * recorded line.
         */
        @Override
        public void onCloseAd(boolean clicked) {
            call("insert", "onCloseAd " + clicked);
        }

        @Override
        public void onErrorAd(int code, String message) {
            call("insert", "onErrorAd " + code + " " + message);
        }
    }

    private final class WelcomeCalls implements NGAWelcomeListener {
        @Override
        public void onReadyAd() {
            call("welcome", "onReadyAd");
        }

        @Override
        public void onShowAd() {
            call("welcome", "onShowAd");
        }

        @Override
        public void onClickAd() {
            call("welcome", "onClickAd");
        }

        @Override
        public void onRealClickAd() {
            call("welcome", "onRealClickAd");
        }

        @Override
        public void onCloseAd() {
            call("welcome", "onCloseAd");
        }

        @Override
        public void onErrorAd(int code, String message) {
            call("welcome", "onErrorAd " + code + " " + message);
        }
    }

    private final class FeedCalls implements NGAFeedListener {
        private final ViewGroup box;

        FeedCalls(ViewGroup box) {
            this.box = box;
        }

        @Override
        public void onGetAdController(NGAdController controller) {
            // The controller is cast to NGAFeedController to get the ad list; only the first ad is
            // attached to the box, and onGetAdController is recorded even when the list is empty.
            List<NGAAdInfo> infos = ((NGAFeedController) controller).getAdInfos();
            System.out.println("feed: " + infos.size() + " ad(s)");
            // The game draws the first ad into its box.
            if (!infos.isEmpty()) {
                System.out.println("feed: content " + infos.get(0).getContent());
                infos.get(0).getStateReporter().onAttachAdView(box);
            }
            call("feed", "onGetAdController");
        }

        @Override
        public void onShowAd() {
            call("feed", "onShowAd");
        }

        @Override
        public boolean onCloseAd() {
            call("feed", "onCloseAd");
            return false;
        }

        @Override
        public void onErrorAd(int code, String message) {
            call("feed", "onErrorAd " + code + " " + message);
        }

        @Override
        public void onClickAd() {
            call("feed", "onClickAd");
        }
    }

    /**
     * Records the four video callbacks the run waits for and checks.
     */
    private final class VideoCalls implements NGAVideoListener {
        @Override
        public void onPreloadAd() {
            call("video", "onPreloadAd");
        }

        @Override
        public void onCompletedAd() {
            call("video", "onCompletedAd");
        }

        @Override
        public void onCloseAd() {
            call("video", "onCloseAd");
        }

        @Override
        public void onErrorAd(int code, String message) {
            call("video", "onErrorAd " + code + " " + message);
        }
    }
}
