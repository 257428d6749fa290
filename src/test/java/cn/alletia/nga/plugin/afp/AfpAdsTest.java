/*
 * Drives each afp ad kind end to end. attach maps the position to platform 2 on the AdServer, the
 * SDK bids, and the afp plug-in renders the ad through the MMU SDK. Every listener callback is
 * appended, in order, to a shared calls list. Each test waits on that list for the step it needs,
 * then checks the single bid that went out, the views left in the box container and the reports
 * that reached sdk.ad.stat. The last test skips the bid and calls the plug-in generator directly
 * with blank slot ids to see how each kind fails.
 */
package cn.alletia.nga.plugin.afp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.plugin.PluginLoader;
import cn.alletia.nga.properties.NGAAdInfo;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedController;
import cn.alletia.nga.properties.NGAFeedListener;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;
import cn.alletia.stub.server.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Banner, insert, welcome and feed ads on the afp platform (MMU stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AfpAdsTest {

    /**
     * The list is synchronized because callbacks may arrive off the test thread while waitFor
     * polls called().
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private FrameLayout box;
    /** Held here: feed properties keep their listener weakly. */
    private NGAFeedListener feedListener;
    /**
     * Set by onGetAdController; the feed test reaches its controller only through this field.
     */
    private NGAdController feedController;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        assertTrue(TestSupport.sdkReady());
        // Each test gets a fresh Activity and FrameLayout, so views left by one test can't appear
        // in another's box checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(activity);
        activity.setContentView(box);
    }

    private void add(String call) {
        calls.add(call);
    }

    private boolean called(String call) {
        return calls.contains(call);
    }

    private void attach(NGAProperties<?, ?> props) {
        // Mapping the position to platform "2" in the server's table sends the bid to afp;
        // assertBid expects the same id back.
        AdServer.placements().put(props.getPositionId(), "2");
        NGASDKFactory.getNGASDK().attach(props);
    }

    /** The bid went out for this kind and its answer gave the slot and impression the MMU ad runs on. */
    private static void assertBid(NGAProperties<?, ?> props, int type) throws Exception {
        // Exactly one bid per position is allowed, which is why every test uses its own position
        // id.
        List<JSONObject> bids = TestSupport.sent("sdk.ad.bid", props.getPositionId());
        assertEquals(1, bids.size());
        assertEquals(type, bids.get(0).getInt("type"));
        assertEquals("2", bids.get(0).getString("platformId"));
        assertEquals(props.getPolicySid(), bids.get(0).getString("policySid"));
        // The bid answer sets the slot id to slot_ plus the position id, and it must also give a
        // non-empty impression id.
        assertEquals("slot_" + props.getPositionId(), props.getSlotId());
        assertFalse(props.getImpId().isEmpty());
    }

    /** StatReporter's reports reached sdk.ad.stat with the impression id (its "" key). */
    private static void assertStats(NGAProperties<?, ?> props, String... statTypes) {
        for (String type : statTypes) {
            // Each stat type is awaited on its own because reports are sent in the background. An
            // empty statType is one of the values callers pass.
            assertTrue(type, TestSupport.waitFor(() -> TestSupport.sent("sdk.ad.stat", props.getPositionId()).stream()
                    .anyMatch(d -> type.equals(d.optString("statType")) && props.getImpId().equals(d.optString(""))
                            && props.getPolicySid().equals(d.optString("policySid")))));
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private NGABannerProperties banner(String pos) {
        NGABannerProperties props = new NGABannerProperties(activity, AdServer.APP_ID, pos, box);
        props.setListener(new NGABannerListener() {
            public void onInitFinish() { add("init"); }
            public void onRequestAd() { add("request"); }
            public void onShowAd() { add("show"); }
            public void onClickAd() { add("click"); }
            // onCloseAd returns true here, and the banner test then expects the ad view to be
            // GONE.
            public boolean onCloseAd() { add("close"); return true; }
            public void onErrorAd(int code, String message) { add("error " + code); }
        });
        return props;
    }

    private NGAInsertProperties insert(String pos) {
        NGAInsertProperties props = new NGAInsertProperties(activity, AdServer.APP_ID, pos);
        props.setListener(new NGAInsertListener() {
            public void onInitFinish() { add("init"); }
            public void onReadyAd() { add("ready"); }
            public void onShowAd() { add("show"); }
            public void onClickAd() { add("click"); }
            public void onCloseAd() { add("close"); }
            // Both close overloads record a call, so one insert close shows up as close followed
            // by close false.
            public void onCloseAd(boolean clicked) { add("close " + clicked); }
            public void onErrorAd(int code, String message) { add("error " + code); }
        });
        return props;
    }

    private NGAWelcomeProperties welcome(String pos) {
        NGAWelcomeProperties props = new NGAWelcomeProperties(activity, AdServer.APP_ID, pos, box);
        props.setListener(new NGAWelcomeListener() {
            public void onReadyAd() { add("ready"); }
            public void onShowAd() { add("show"); }
            public void onClickAd() { add("click"); }
            public void onRealClickAd() { add("real click"); }
            public void onCloseAd() { add("close"); }
            public void onErrorAd(int code, String message) { add("error " + code); }
        });
        return props;
    }

    private NGAFeedProperties feed(String pos) {
        NGAFeedProperties props = new NGAFeedProperties(activity, AdServer.APP_ID, pos);
        // Kept in a field as well as set on props, so the listener stays reachable while the ad
        // loads.
        feedListener = new NGAFeedListener() {
            public void onGetAdController(NGAdController controller) { feedController = controller; add("controller"); }
            public void onShowAd() { add("show"); }
            public boolean onCloseAd() { add("close"); return true; }
            public void onErrorAd(int code, String message) { add("error " + code); }
            public void onClickAd() { add("click"); }
        };
        props.setListener(feedListener);
        return props;
    }

    @Test
    public void bannerShowsClicksAndCloses() throws Exception {
        NGABannerProperties props = banner("D701");
        attach(props);
        assertTrue(TestSupport.waitFor(() -> called("show")));
        // 7 is the bid type expected for banners; below, inserts use 6, welcome 5 and feed 19.
        assertBid(props, 7);
        // The MMU ad view shows the text Ad, and clicking it must reach onClickAd.
        View ad = find(box, "Ad");
        ad.performClick();
        assertTrue(TestSupport.waitFor(() -> called("click")));
        props.getController().closeAd();
        assertTrue(TestSupport.waitFor(() -> called("close")));
        assertEquals(View.GONE, ad.getVisibility());
        // The whole callback order from init to close, with nothing repeated or extra.
        assertEquals(asList("init", "request", "show", "click", "close"), calls);
        // A banner expects reports with the empty stat type, fetch and click.
        assertStats(props, "", "fetch", "click");
    }

    @Test
    public void insertShowsInDialogAndCloses() throws Exception {
        NGAInsertProperties props = insert("D702");
        attach(props);
        assertTrue(TestSupport.waitFor(() -> called("ready")));
        // An insert loads up to ready and shows only when the controller asks.
        props.getController().showAd();
        assertTrue(TestSupport.waitFor(() -> called("show")));
        assertBid(props, 6);
        // The insert ad sits in a Dialog. Its Close view dismisses it and yields close false,
        // since the ad was not clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), "Close").performClick();
        assertTrue(TestSupport.waitFor(() -> called("close false")));
        assertFalse(dialog.isShowing());
        assertEquals(asList("init", "ready", "show", "close", "close false"), calls);
        assertStats(props, "fetch", "");
    }

    @Test
    public void welcomeShowsThenClosesAfterItsDisplayTime() throws Exception {
        NGAWelcomeProperties props = welcome("D703");
        attach(props);
        assertTrue(TestSupport.waitFor(() -> called("show")));
        assertBid(props, 5);
        assertTrue(find(box, "Ad") != null);
        // Idling the main looper for 2900 ms leaves the welcome ad up. The next 100 ms reaches
        // 3000 ms, when the ad closes and removes its view from box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(called("close"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(asList("ready", "show", "close"), calls);
        assertEquals(0, box.getChildCount());
        assertStats(props, "fetch", "");
    }

    @Test
    public void feedHandsItsAdInfoAndReportsClicks() throws Exception {
        NGAFeedProperties props = feed("D704");
        attach(props);
        assertTrue(TestSupport.waitFor(() -> called("show")));
        assertBid(props, 19);
        // The controller is cast to NGAFeedController to reach its ad infos; one info is expected,
        // whose content is the slot id.
        List<NGAAdInfo> infos = ((NGAFeedController) feedController).getAdInfos();
        assertEquals(1, infos.size());
        assertEquals("slot_D704", infos.get(0).getContent());
        // The click is reported through the info's state reporter rather than a view, and must
        // still reach the listener and sdk.ad.stat.
        infos.get(0).getStateReporter().onClickAd();
        assertTrue(TestSupport.waitFor(() -> called("click")));
        assertEquals(asList("controller", "show", "click"), calls);
        assertStats(props, "fetch", "", "click");
    }

    @Test
    public void emptySlotFailsEveryKindThroughItsListener() throws Exception {
        // The generator comes from the SDK's own PluginLoader, so no bid runs and each generate
        // call sees the blank slot id as set.
        AdGenerator afp = AdManager.getInstance().getPluginLoader().obtain(PluginLoader.afpFactoryImpl);
        NGABannerProperties banner = banner("D705");
        NGAInsertProperties insert = insert("D705");
        NGAWelcomeProperties welcome = welcome("D705");
        NGAFeedProperties feed = feed("D705");
        for (NGAProperties<?, ?> props : asList(banner, insert, welcome, feed)) {
            props.setSlotId("");
        }
        afp.generateBanner(banner);
        afp.generateInsert(insert);
        afp.generateWelcome(welcome);
        afp.generateFeed(feed);
        // idle runs the queued main-thread work, so every callback has fired before the list is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner gives init, request and error 11001, and the insert gives init and error -1.
        // Welcome and feed each give only error -1, and nothing is added to box.
        assertEquals(asList("init", "request", "error 11001", "init", "error -1", "error -1", "error -1"), calls);
        assertEquals(0, box.getChildCount());
    }
}
