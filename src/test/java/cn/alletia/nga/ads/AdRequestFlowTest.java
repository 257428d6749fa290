/*
 * Runs the SDK's ad request chain against the stub ad server: attaching banner or insert
 * properties sends a policy request, and for some platform ids a bid request, a plug-in view and a
 * controller follow. Each test registers a fresh position mapped to a platform id, so server
 * records looked up by position never mix between tests. Listener callbacks append to a shared
 * list, tagged when they run off the main looper, and expect waits until an exact entry appears.
 * Failure cases check that the retry controller is already set when onErrorAd fires and that
 * showAd on it runs the chain again.
 */
package cn.alletia.nga.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.common.net.dto.NetResponse;
import cn.alletia.nga.plugin.tit.banner.BannerView;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.stub.server.AdServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SDK side: attach -> policy -> bid -> plug-in dispatch, and the failure/retry path. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestFlowTest {
    /**
     * Static because JUnit builds a new instance for each test, so positions stay unique across
     * the whole class.
     */
    private static final AtomicInteger FRESH = new AtomicInteger();
    /**
     * Callbacks can arrive on other threads while the test thread polls the list, so a
     * copy-on-write list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private final AdSdkImpl sdk = (AdSdkImpl) NGASDKFactory.getNGASDK();
    private Activity activity;
    private FrameLayout box;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        // Every test needs SDK initialisation against the stub server to have finished first.
        assertTrue(TestSupport.sdkReady());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Banner container; view counts are compared against its child count before and after each
        // attach.
        box = new FrameLayout(activity);
    }

    private static String position(String platformId) {
        // The third call, for example, gives "flowA-3", and the stub server is told which platform
        // id that position maps to.
        String pos = "flowA-" + FRESH.incrementAndGet();
        AdServer.placements().put(pos, platformId);
        return pos;
    }

    private void call(String name) {
        // A plain name is recorded only on the main looper, so expect(name) also proves the
        // callback was delivered on the main thread.
        calls.add(Looper.myLooper() == Looper.getMainLooper() ? name : name + " off-main");
    }

    /** The retry controller must be there when the listener hears of the failure. */
    private void error(NGAProperties<?, ?> p, int code) {
        // With code 10001 and no controller this records "error 10001 no controller", which
        // expect("error 10001") does not match.
        call("error " + code + (p.getController() == null ? " no controller" : ""));
    }

    private void expect(String name) {
        assertTrue(calls.toString(), TestSupport.waitFor(() -> calls.contains(name)));
    }

    private NGABannerProperties banner(String appId, String pos) {
        NGABannerProperties p = new NGABannerProperties(activity, appId, pos, box);
        // Only show and error callbacks are recorded; the others are no-ops.
        p.setListener(new NGABannerListener() {
            public void onInitFinish() { }
            public void onRequestAd() { }
            public void onShowAd() { call("show"); }
            public void onClickAd() { }
            public boolean onCloseAd() { return false; }
            public void onErrorAd(int code, String message) { error(p, code); }
        });
        return p;
    }

    @Test
    public void refusedBannerGetsError10001AndControllerRerunsChain() {
        String pos = position("1");
        // An app id the server does not know makes the policy request fail.
        NGABannerProperties p = banner("unknown-app", pos);
        NGASDKFactory.getNGASDK().attach(p);
        expect("error 10001");
        assertTrue(p.getController() instanceof BannerController);
        // Exactly one policy request so far, which shows nothing was retried on its own before
        // showAd.
        assertEquals(1, TestSupport.sent("sdk.ad.policy", pos).size());
        p.getController().showAd();
        // showAd on the retry controller sends a second policy request for the same position.
        assertTrue(TestSupport.waitFor(() -> TestSupport.sent("sdk.ad.policy", pos).size() == 2));
    }

    @Test
    public void insertOnWebPlatformIsRefusedAndRetryLoadsOnceServedByAfp() {
        // Platform "3" is refused for inserts, so no bid is sent.
        String pos = position("3");
        NGAInsertProperties p = new NGAInsertProperties(activity, AdServer.APP_ID, pos);
        p.setListener(new NGAInsertListener() {
            public void onInitFinish() { }
            public void onReadyAd() { }
            public void onShowAd() { call("show"); }
            public void onClickAd() { }
            public void onCloseAd() { }
            public void onCloseAd(boolean clicked) { }
            public void onErrorAd(int code, String message) { error(p, code); }
        });
        sdk.attach(p);
        expect("error 10001");
        assertTrue(p.getController() instanceof InsertController);
        assertTrue(TestSupport.sent("sdk.ad.bid", pos).isEmpty());

        // Remapping the position to the AFP platform makes the retry succeed: it shows the ad and
        // sends exactly one bid.
        AdServer.placements().put(pos, "2");
        p.getController().showAd();
        expect("show");
        assertEquals(1, TestSupport.sent("sdk.ad.bid", pos).size());
    }

    @Test
    public void webPlatformsLoadTitBannerAndUnknownPlatformFailsUntilRetryFindsOne() {
        // Each of these platforms loads a BannerView into the box without any error.
        for (String platform : new String[] {"1", "3", "4"}) {
            NGABannerProperties p = banner(AdServer.APP_ID, position(platform));
            int views = box.getChildCount();
            sdk.attach(p);
            assertTrue(platform, TestSupport.waitFor(() -> p.getController() != null));
            // Exactly one new child for each platform.
            assertEquals(platform, views + 1, box.getChildCount());
            assertTrue(platform, box.getChildAt(views) instanceof BannerView);
            assertEquals(platform, p.getPlatformId());
        }
        // Platform "9" is not one the SDK can load, so it fails with no view added.
        String pos = position("9");
        NGABannerProperties p = banner(AdServer.APP_ID, pos);
        int views = box.getChildCount();
        sdk.attach(p);
        expect("error 10001");
        assertTrue(p.getController() instanceof BannerController);
        assertEquals(views, box.getChildCount());

        // After remapping to "4", the retry adds a visible BannerView.
        AdServer.placements().put(pos, "4");
        p.getController().showAd();
        assertTrue(TestSupport.waitFor(() -> box.getChildCount() == views + 1));
        assertTrue(box.getChildAt(views) instanceof BannerView);
        // On success the retry controller is replaced by one that is not a BannerController.
        assertFalse(p.getController() instanceof BannerController);
        assertEquals(View.VISIBLE, box.getChildAt(views).getVisibility());
    }

    @Test
    public void afpPlatformLogsAttachThenBidsWithPolicySidAndKeepsImpAndSlot() throws Exception {
        String pos = position("2");
        NGABannerProperties p = banner(AdServer.APP_ID, pos);
        // The attach and the check that its stat was counted both run while statsLock is held.
        synchronized (TestSupport.statsLock()) {
            sdk.attach(p);
            // The attach stat carries type 7 as a1 and the policy sid as a2; fields are separated
            // by backticks.
            assertTrue(TestSupport.counted("action=attach`a1=7`a2=" + p.getPolicySid() + "`a3=`a4=`"));
        }
        expect("show");
        // The policy and bid requests both carry the sid held on the properties, which ties the
        // two requests together.
        JSONObject policy = TestSupport.sent("sdk.ad.policy", pos).get(0);
        JSONObject bid = TestSupport.sent("sdk.ad.bid", pos).get(0);
        assertEquals(p.getPolicySid(), policy.getString("policySid"));
        assertEquals(p.getPolicySid(), bid.getString("policySid"));
        assertEquals(7, bid.getInt("type"));
        assertEquals(1, bid.getInt("adNum"));
        assertEquals(AdServer.APP_ID, bid.getString("appId"));
        assertEquals("2", bid.getString("platformId"));
        // For a position such as "flowA-5" the slot id is expected to be "slot_flowA-5".
        assertEquals("slot_" + pos, p.getSlotId());
        assertFalse(p.getImpId().isEmpty());
    }

    @Test
    public void emptyOrBrokenPolicyAndBidRepliesReportFailure() {
        InitCallback outcome = new InitCallback() {
            public void onSuccess() { call("success"); }
            public void onFailure() { call("failure"); }
        };
        NGABannerProperties p = banner(AdServer.APP_ID, "flowA-none");
        // The callbacks are fed replies directly, so no network request is involved.
        PlatformListCallback policy = new PlatformListCallback(sdk, p, outcome);
        // An empty platform list, a missing body and a body without data each count as a failure.
        policy.onResponse(new NetResponse(null, "{\"data\":{\"platformList\":[]}}".getBytes(), 200));
        policy.onResponse(new NetResponse(null, null, 200));
        policy.onResponse(new NetResponse(null, "{}".getBytes(), 200));
        SeatBidCallback bid = new SeatBidCallback(policy);
        // A seat bid holding only an impId, a status 500 and a transport error each report failure
        // too.
        bid.onResponse(new NetResponse(null, "{\"data\":{\"seatbids\":[{\"impId\":\"i\"}]}}".getBytes(), 200));
        bid.onResponse(new NetResponse(null, "{}".getBytes(), 500));
        bid.onError(new Exception("offline"));
        TestSupport.waitFor(() -> true);
        // Six failures in a row, all delivered on the main looper.
        assertEquals("[failure, failure, failure, failure, failure, failure]", calls.toString());
        // None of the failing replies leaves a platform, imp id, controller or view behind.
        assertNull(p.getPlatformId());
        assertNull(p.getImpId());
        assertNull(p.getController());
        assertEquals(0, box.getChildCount());
    }
}
