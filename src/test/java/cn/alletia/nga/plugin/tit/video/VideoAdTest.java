/*
 * Drives the video ad path end to end under Robolectric. attach registers a placement on AdServer
 * and waits for the SDK to give the properties a controller. preloadAd sends a bid and fills the
 * static VideoAdLoader.pendingQueue. showCacheAd starts VideoAdActivity with the bid content in
 * its extras, and the activity counts down, loads the ad page and reports completion and close
 * through the listener. Listener calls land as strings in one synchronized list that count()
 * tallies. Two tests skip the network by handing AdFetchCallback a built answer, to pin retries,
 * the five-entry cache and a play error.
 */
package cn.alletia.nga.plugin.tit.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.net.dto.NetResponse;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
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
import org.robolectric.android.controller.ActivityController;

/** Video ads on the web platform, and the rules of fetch, cache and play. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * Synchronized so listener appends and reads don't race; count() still locks it, because
     * Collections.frequency iterates and a synchronized list needs manual locking while it is
     * iterated.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        assertTrue(TestSupport.sdkReady());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // pendingQueue is static, so ads cached by an earlier test would otherwise change the
        // queue sizes and which impId showCacheAd picks.
        VideoAdLoader.pendingQueue.clear();
    }

    private NGAVideoProperties props(String appId, String pos) {
        NGAVideoProperties props = new NGAVideoProperties(activity, appId, pos);
        // Each callback records a fixed tag, and error calls carry their code, e.g. "error 13001",
        // so the tests assert on counts of these exact strings.
        props.setListener(new NGAVideoListener() {
            public void onPreloadAd() { calls.add("preload"); }
            public void onCompletedAd() { calls.add("completed"); }
            public void onCloseAd() { calls.add("close"); }
            public void onErrorAd(int code, String message) { calls.add("error " + code); }
        });
        return props;
    }

    private NGAVideoProperties attach(String pos) {
        // Registers the position with platform "1" on AdServer;
        // fetchRetriesThreeTimesOnBadAnswersThenErrors removes it again to get answers without a
        // seat bid.
        AdServer.placements().put(pos, "1");
        NGAVideoProperties props = props(AdServer.APP_ID, pos);
        NGASDKFactory.getNGASDK().attach(props);
        // attach does not set the controller before returning, so this polls until the properties
        // have one.
        assertTrue(TestSupport.waitFor(() -> props.getController() != null));
        return props;
    }

    private int count(String call) {
        synchronized (calls) {
            return Collections.frequency(calls, call);
        }
    }

    private static <T extends View> T child(ViewGroup root, Class<T> type) {
        // Walks from the last child down, so the most recently added view of the type wins;
        // returns null when none matches.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }


    @Test
    public void preloadShowPlayCompleteCloseAndDestroy() throws Exception {
        String pos = "D601";
        NGAVideoProperties props = attach(pos);
        assertTrue(props.getController() instanceof VideoAdController);
        // Preload sends exactly one bid of type 18 carrying the properties' policy sid, then
        // reports onPreloadAd once and leaves an ad in the cache.
        props.getController().preloadAd();
        assertTrue(TestSupport.waitFor(() -> count("preload") == 1));
        List<JSONObject> bids = TestSupport.sent("sdk.ad.bid", pos);
        assertEquals(1, bids.size());
        assertEquals(18, bids.get(0).getInt("type"));
        assertEquals(props.getPolicySid(), bids.get(0).getString("policySid"));
        assertTrue(props.getController().hasCacheAd());

        // Robolectric only records the intent the SDK starts, so the test reads it here and builds
        // the activity itself below.
        props.getController().showCacheAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        String content = extras.getString("content");
        // The content extra is the raw bid answer, and its first seat bid's impId is what the
        // controller stored as the current impression.
        JSONObject seatBid = new JSONObject(content).getJSONObject("data").getJSONArray("seatbids").getJSONObject(0);
        assertEquals(seatBid.getString("impId"), props.getImpId());
        assertEquals(AdServer.APP_ID, extras.getString("appId"));
        assertEquals(pos, extras.getString("positionId"));
        assertEquals("1", extras.getString("platformId"));
        assertEquals(props.getPolicySid(), extras.getString("policySid"));
        assertTrue(TestSupport.waitFor(() -> TestSupport.sent("sdk.ad.stat", pos).stream()
                .anyMatch(d -> props.getImpId().equals(d.optString("")) && "".equals(d.optString("statType")))));

        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        VideoAdActivity video = controller.get();
        // Clock trace: after 500 ms the label reads 15s; after 5500 ms it reads 10s; the further
        // 9600 ms brings the clock to 15100 ms, past 15 s, and only then does onCompletedAd fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("广告 15s", video.adLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("广告 10s", video.adLabel.getText().toString());
        assertEquals(0, count("completed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9600));
        assertTrue(TestSupport.waitFor(() -> count("completed") == 1));
        // After completion the activity holds a WebView whose URL is built from the base URL, app
        // key, placement, type 18, pid from the platform id and the policy sid.
        WebView page = child(video.rootLayout, WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AdServer.baseUrl() + "ad/page.html?appkey=" + AdServer.APP_ID
                + "&placementId=" + pos + "&type=18&pid=1&policy=" + props.getPolicySid()));
        // The JS bridge serves the same content the intent carried, so the page works from the ad
        // the activity played.
        assertEquals(content, JSBridgeProvider.getAdData(null));

        // The close button is the last Button in the root layout; clicking it finishes the
        // activity, calls onCloseAd once and counts a close stat line with type 18 and the policy
        // sid, all checked while holding TestSupport.statsLock().
        synchronized (TestSupport.statsLock()) {
            child(video.rootLayout, Button.class).performClick();
            assertTrue(video.isFinishing());
            assertTrue(TestSupport.waitFor(() -> count("close") == 1));
            assertTrue(TestSupport.counted("action=close`a1=18`a2=" + props.getPolicySid() + "`a3=`a4=`"));
        }
        controller.pause().stop().destroy();

        // Once the ad is destroyed the cache is empty, so showCacheAd only reports error 13001 and
        // starts no activity.
        props.getController().destroyAd();
        assertFalse(props.getController().hasCacheAd());
        props.getController().showCacheAd();
        assertEquals(1, count("error 13001"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Minimal answer: one seat bid with the given impId, one mixer holding the video URL, and
     * target platform "1".
     */
    private static String bid(String impId, String videoUrl) {
        return "{\"data\":{\"seatbids\":[{\"impId\":\"" + impId + "\",\"mixers\":[{\"videoUrl\":\""
                + videoUrl + "\"}]}],\"target\":{\"platformId\":\"1\"}}}";
    }

    /**
     * Hands the body to AdFetchCallback as an HTTP 200 response with the given retryCount, so the
     * loader's answer handling runs without the network.
     */
    private static void answer(VideoAdLoader loader, String body, int retryCount, Runnable callback) {
        new AdFetchCallback(loader, "sid", callback, retryCount).onResponse(new NetResponse(null, body.getBytes(), 200));
    }

    @Test
    public void fetchRetriesThreeTimesOnBadAnswersThenErrors() {
        // Dropping the placement after attach gives answers without a seat bid; the loader sends
        // three bids in all, then reports a single error 13001.
        NGAVideoProperties noSeatBid = attach("D602");
        AdServer.placements().remove("D602");
        noSeatBid.getController().preloadAd();
        assertTrue(TestSupport.waitFor(() -> count("error 13001") == 1));
        assertEquals(3, TestSupport.sent("sdk.ad.bid", "D602").size());

        // An app id the server refuses, with the platform set by hand and the loader initialised
        // directly rather than through attach; again three bids, then a second error.
        NGAVideoProperties refused = props("D-refused", "D603");
        refused.setPlatformId("1");
        VideoAdLoader loader = new VideoAdLoader();
        loader.init(refused);
        refused.getController().preloadAd();
        assertTrue(TestSupport.waitFor(() -> count("error 13001") == 2));
        assertEquals(3, TestSupport.sent("sdk.ad.bid", "D603").size());

        // An answer with an empty video URL at retryCount 2 yields a third error at once, no
        // preload, and nothing cached.
        answer(loader, bid("i0", ""), 2, () -> calls.add("preload"));
        assertEquals(3, count("error 13001"));
        assertEquals(0, count("preload"));
        assertFalse(refused.getController().hasCacheAd());
        noSeatBid.getController().destroyAd();
        refused.getController().destroyAd();
    }

    @Test
    public void cacheKeepsFiveNewestCyclesOnShowAndPlayErrorReachesListener() throws Exception {
        NGAVideoProperties props = props(AdServer.APP_ID, "D604");
        VideoAdLoader loader = new VideoAdLoader();
        loader.init(props);
        // Six good answers at retryCount 0 each preload, but the queue keeps only five, so i1, the
        // oldest, is dropped.
        for (int i = 1; i <= 6; i++) {
            answer(loader, bid("i" + i, "http://v/" + i), 0, () -> calls.add("preload"));
        }
        assertEquals(6, count("preload"));
        assertEquals(5, VideoAdLoader.pendingQueue.size());
        // Each show takes the oldest remaining entry, i2 then i3, and the queue still holds five
        // afterwards.
        props.getController().showCacheAd();
        assertEquals("i2", props.getImpId());
        props.getController().showCacheAd();
        assertEquals("i3", props.getImpId());
        assertEquals(5, VideoAdLoader.pendingQueue.size());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Swapping in content with an empty video URL makes the activity report error 1 to the
        // listener, and it never completes.
        intent.putExtra("content", bid("i7", ""));
        Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        assertTrue(TestSupport.waitFor(() -> count("error 1") == 1));
        assertEquals(0, count("completed"));
        props.getController().destroyAd();
    }
}
