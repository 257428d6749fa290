/*
 * Tests the tit plug-in's web banner and interstitial. attachWebBanner loads the ad page into a
 * WebView. The tests then send adEvent calls or AdEvent objects as the page would and check
 * several results: the callbacks a proxy listener records, the banner's visibility and parent, the
 * page URL, stat counts and the activity's orientation. Callbacks land in one list per test
 * instance, so each test checks the exact sequence it caused.
 */
package cn.alletia.nga.plugin.tit.banner;

import static cn.alletia.nga.TestSupport.attachWebBanner;
import static cn.alletia.nga.TestSupport.callNga;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.AdType;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.AdEventType;
import cn.alletia.nga.plugin.tit.interstitial.InterstitialAd;
import cn.alletia.nga.plugin.tit.interstitial.InterstitialPlugin;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.stat.EventType;
import cn.alletia.stub.server.AdServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Web banner through attach, the page's adEvent calls, listener codes and the controller. */
@RunWith(RobolectricTestRunner.class)
public class WebBannerTest {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** A listener that records "method" or "method[args]" for each call. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every interface method records its name and arguments. Methods returning boolean get
        // false and all others null, so the proxy fits any listener whose methods return void or
        // boolean.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    private void event(WebView view, String type) {
        // The payload is a JSON object holding the event type and an empty data object.
        callNga(view, "adEvent", "{\"type\":\"" + type + "\",\"data\":{}}");
    }

    private NGABannerProperties banner(String positionId) {
        NGABannerProperties properties = new NGABannerProperties(activity, AdServer.APP_ID, positionId,
                new FrameLayout(activity));
        properties.setListener(recorder(NGABannerListener.class));
        return properties;
    }

    @Test
    public void pageEventsReachBannerListenerAndControllerShowsAndHides() {
        NGABannerProperties properties = banner(AdServer.POS_BANNER_WEB);
        WebView view = attachWebBanner(properties);
        View banner = properties.getContainer().getChildAt(0);
        String sid = properties.getPolicySid();
        // Expected URL: the page under the server base with app key, placement, type 7, pid 1, the
        // policy sid and hasClose=1 for this preset position.
        assertEquals(AdServer.baseUrl() + "ad/page.html?appkey=" + AdServer.APP_ID + "&placementId="
                + AdServer.POS_BANNER_WEB + "&type=7&pid=1&policy=" + sid + "&hasClose=1",
                shadowOf(view).getLastLoadedUrl());
        // The banner stays invisible until the page reports events.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        event(view, "AdLoadSucc");
        // After AdLoadSucc the WebView sits inside the banner view.
        assertSame(banner, view.getParent());
        // Holding the stats lock keeps the stats thread from flushing the counts meanwhile.
        String stat = "`a1=" + AdType.BANNER.getCode() + "`a2=" + sid + "`a3=`a4=`";
        synchronized (TestSupport.statsLock()) {
            event(view, "AdReady");
            event(view, "Clicked");
            event(view, "AdLeftApplication");
            assertEquals(View.VISIBLE, banner.getVisibility());
            // closeAd hides the banner with GONE and showAd makes it visible again. Neither adds a
            // listener call, as the final list shows.
            properties.getController().closeAd();
            assertEquals(View.GONE, banner.getVisibility());
            properties.getController().showAd();
            assertEquals(View.VISIBLE, banner.getVisibility());
            // AdClosed counts a close and detaches the WebView from the banner.
            event(view, "AdClosed");
            assertTrue(TestSupport.counted("action=" + EventType.IMP.getValue() + stat));
            assertTrue(TestSupport.counted("action=" + EventType.CLOSE.getValue() + stat));
        }
        assertNull(view.getParent());
        // A load failure after the close still reaches onErrorAd with code 11001.
        event(view, "AdLoadFail");
        // Six events give five callbacks. Clicked and AdLeftApplication produce a single onClickAd
        // between them, and closeAd and showAd add nothing.
        assertEquals(Arrays.asList("onInitFinish", "onShowAd", "onClickAd", "onCloseAd",
                "onErrorAd[11001, Receive Ad Failed]"), calls);
    }

    @Test
    public void bannerUrlCarriesPlatformAndNoCloseForPositionWithoutSetting() {
        assertTrue(TestSupport.sdkReady());
        String positionId = "banner-c-" + System.nanoTime();
        // A fresh position mapped to platform 3 has no close setting, so the URL carries pid=3 and
        // hasClose=0.
        AdServer.placements().put(positionId, "3");
        NGABannerProperties properties = banner(positionId);
        WebView view = attachWebBanner(properties);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("&placementId=" + positionId + "&type=7&pid=3&policy="
                + properties.getPolicySid() + "&hasClose=0"));
    }

    @Test
    public void eventNamesAndInsertResultCodes() {
        for (AdEventType type : AdEventType.values()) {
            // fromString accepts each constant's exact name; a lower-case variant and null both
            // give null.
            assertSame(type, AdEventType.fromString(type.name()));
        }
        assertNull(AdEventType.fromString("adready"));
        assertNull(AdEventType.fromString(null));

        NGAInsertProperties insert = new NGAInsertProperties(activity, AdServer.APP_ID, AdServer.POS_INSERT);
        insert.setListener(recorder(NGAInsertListener.class));
        // install is called directly, with no attach or bid. The InterstitialAd is then read from
        // the controller's private interstitial field.
        new InterstitialPlugin().install(insert);
        InterstitialAd ad = ReflectionHelpers.getField(insert.getController(), "interstitial");
        for (AdEventType type : new AdEventType[] {AdEventType.AdLoadSucc, AdEventType.AdReady,
                AdEventType.Clicked, AdEventType.AdLeftApplication, AdEventType.AdLoadFail, AdEventType.ResourceLoadFail}) {
            ad.onEvent(new AdEvent(type));
        }
        // For an interstitial the same kind of events yield four callbacks, and a load failure
        // reports 603 rather than the banner's 11001.
        assertEquals(Arrays.asList("onInitFinish", "onShowAd", "onClickAd", "onErrorAd[603, Receive Ad Failed]"), calls);
    }

    @Test
    public void closeBeforeLoadAndMalformedGapPromptAreAnswered() {
        NGABannerProperties properties = banner(AdServer.POS_BANNER_WEB);
        WebView view = attachWebBanner(properties);
        ((BannerView) properties.getContainer().getChildAt(0)).onEvent(new AdEvent(AdEventType.AdClosed));
        assertEquals(Arrays.asList("onCloseAd"), calls);
        JsPromptResult result = new JsPromptResult(r -> { });
        // A gap prompt for NGA getEnv that lacks the callback id and flag is answered by
        // cancelling the result.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "{}", "gap:[\"NGA\",\"getEnv\"]", result);
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void closedInsertTellsListenerOnceAndRestoresOrientation() {
        // SENSOR is set first so the restore after closing can be told apart from the portrait the
        // ad forces.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        NGAInsertProperties insert = new NGAInsertProperties(activity, AdServer.APP_ID, AdServer.POS_INSERT);
        insert.setListener(recorder(NGAInsertListener.class));
        new InterstitialPlugin().install(insert);
        InterstitialAd ad = ReflectionHelpers.getField(insert.getController(), "interstitial");
        // show forces portrait orientation.
        ad.show();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        insert.getController().closeAd();
        // The close completes on the main looper, so the looper is idled before the orientation is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        ad.show();
        // Dismissing the dialog is the second close path. Each path gives exactly one
        // onCloseAd[false].
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onCloseAd[false]", "onCloseAd[false]"), calls);
    }
}
