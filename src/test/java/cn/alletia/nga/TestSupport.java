package cn.alletia.nga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.alletia.nga.common.core.AdManager;
import cn.alletia.stub.server.AdServer;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in ad server and a bounded wait that runs the main looper.
 * Each Robolectric test class calls startServer() from its @BeforeClass, which runs before the
 * application (and so the SDK's init) is created. The server is never stopped: the SDK keeps its
 * base URL for the whole run.
 */
public final class TestSupport {
    public static final long WAIT_MS = 20000;

    private TestSupport() {
    }

    public static String startServer() {
        return AdServer.start();
    }

    /** Runs the main looper until the condition holds or WAIT_MS pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the SDK's process init, which CaveApplication starts. */
    public static boolean sdkReady() {
        return waitFor(() -> AdManager.getInstance().isInitialized());
    }

    /** The "data" objects the stand-in server received on a topic for one position, in order. */
    public static java.util.List<org.json.JSONObject> sent(String topic, String posId) {
        java.util.List<org.json.JSONObject> list = new java.util.ArrayList<org.json.JSONObject>();
        for (AdServer.Request request : AdServer.received(topic)) {
            try {
                org.json.JSONObject data = new org.json.JSONObject(request.json).optJSONObject("data");
                if (data != null && posId.equals(data.optString("posId"))) {
                    list.add(data);
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** Attaches a banner through the SDK (position on platform "1"); returns the WebView of its BannerView. */
    public static android.webkit.WebView attachWebBanner(cn.alletia.nga.properties.NGABannerProperties properties) {
        NGASDKFactory.getNGASDK().attach(properties);
        if (!waitFor(() -> properties.getController() != null)) {
            throw new AssertionError("no banner controller");
        }
        return org.robolectric.util.ReflectionHelpers.getField(properties.getContainer().getChildAt(0), "webView");
    }

    /** The page's prompt(message, defaultValue) handed to the view's chrome client; returns the confirmed text. */
    public static String prompt(android.webkit.WebView view, String message, String defaultValue) {
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, defaultValue, result);
        return result.getStringResult();
    }

    /** A page call of the NGA bridge: {"clz":"NGA","method":method,"args":args} (args left out when null). */
    public static String callNga(android.webkit.WebView view, String method, String args) {
        return prompt(view, "{\"clz\":\"NGA\",\"method\":\"" + method + "\""
                + (args == null ? "" : ",\"args\":" + args) + "}", "");
    }

    /** StatSender's lock: holding it keeps the stats thread from flushing the counted events. */
    public static Object statsLock() {
        return org.robolectric.util.ReflectionHelpers.getField(cn.alletia.nga.library.stat.sender.StatSender.getInstance(), "lock");
    }

    /** Whether StatSender counts this event and has not flushed it yet (hold statsLock()). */
    public static boolean counted(String event) {
        java.util.Map<String, Integer> counters = org.robolectric.util.ReflectionHelpers.getField(
                cn.alletia.nga.library.stat.sender.StatSender.getInstance(), "counters");
        return counters.containsKey(event);
    }
}
