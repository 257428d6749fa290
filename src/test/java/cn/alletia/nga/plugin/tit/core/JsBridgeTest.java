/*
 * Checks how the web banner's page talks to native code. callNga and prompt pass calls through the
 * WebView's chrome client to the JS bridge. Synchronous answers come back as the prompt result,
 * while asynchronous ones are loaded into the view as a javascript: URL that calls
 * JSBridge.onCallback. Each test gets a new activity and attached banner WebView from the @Before
 * method. Unknown classes or methods are answered with NotFoundException rather than thrown, and a
 * prompt without the gap: prefix falls through to an ordinary input dialog.
 */
package cn.alletia.nga.plugin.tit.core;

import static cn.alletia.nga.TestSupport.callNga;
import static cn.alletia.nga.TestSupport.prompt;
import static cn.alletia.nga.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.NativeCallRouter;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.stub.server.AdServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The page's prompts through the banner's chrome client to the JS bridge and back. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private WebView view;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void banner() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = TestSupport.attachWebBanner(new NGABannerProperties(activity, AdServer.APP_ID,
                AdServer.POS_BANNER_WEB, new FrameLayout(activity)));
    }

    /** Waits for JSBridge.onCallback(id, ...) loaded into the view; returns its decoded JSON. */
    private JSONObject callback(String id) throws Exception {
        // The URL prefix the bridge loads for a callback with this id. After it comes URL-encoded
        // JSON, then one trailing character that is cut off below.
        String head = "javascript:if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(" + id + ",";
        // String.valueOf turns a not-yet-loaded null URL into text, so waitFor keeps polling
        // instead of throwing.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(head)));
        String url = shadowOf(view).getLastLoadedUrl();
        return new JSONObject(URLDecoder.decode(url.substring(head.length(), url.length() - 1), StandardCharsets.UTF_8));
    }

    @Test
    public void pageGetsEnvAndServerAnswerThroughCallback() throws Exception {
        assertEquals(Build.VERSION.RELEASE, callNga(view, "getEnv", "{\"key\":\"system_version\"}"));
        String mark = UUID.randomUUID().toString();
        // callServer returns an empty string at once, posts the inner data to sdk.ad.stat and
        // answers later through callback 3. The random mark finds this request among those the
        // server received.
        assertEquals("", callNga(view, "callServer", "{\"api\":\"sdk.ad.stat\",\"callbackId\":\"3\","
                + "\"data\":{\"data\":{\"appId\":\"" + AdServer.APP_ID + "\",\"mark\":\"" + mark + "\"}}}"));
        JSONObject answer = callback("3");
        assertTrue(answer.getBoolean("result"));
        assertEquals(200, answer.getJSONObject("data").getJSONObject("state").getInt("code"));
        assertTrue(AdServer.received("sdk.ad.stat").stream().anyMatch(r -> r.json.contains(mark)));
    }

    @Test
    public void answersIntentsAndStatUrls() throws Exception {
        // An unknown getEnv key yields an empty string.
        assertEquals("", callNga(view, "getEnv", "{\"key\":\"other\"}"));
        JSONObject info = new JSONObject(callNga(view, "getStatInfo", null));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.getString("pkgName"));
        assertEquals("Android", info.getString("os"));
        assertEquals(Build.VERSION.RELEASE, info.getString("ve"));
        assertEquals("MOBILE", info.getString("network"));
        JSBridgeProvider.setCurAdData("{\"ad\":\"c\"}");
        // getAdData returns the string set just before, unchanged.
        assertEquals("{\"ad\":\"c\"}", callNga(view, "getAdData", null));

        callNga(view, "openWindow", "{\"url\":\"http://example.invalid/landing\"}");
        // openWindow starts a VIEW intent for the URL; Robolectric's record of started activities
        // shows it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.invalid/landing", intent.getDataString());

        String path = "/stat/" + UUID.randomUUID();
        // baseUrl is joined with the path minus its leading slash, and the server records the GET
        // under the full path.
        callNga(view, "callStatUrls", "{\"urls\":[\"" + AdServer.baseUrl() + path.substring(1) + "\"],\"timeout\":5000}");
        assertTrue(waitFor(() -> !AdServer.received("GET " + path).isEmpty()));
    }

    @Test
    public void unknownCallsAnswerErrorsWithoutThrowing() throws Exception {
        callNga(view, "noSuchMethod", "{\"callbackId\":\"5\"}");
        // An unknown method that carries a callbackId is answered through the callback with result
        // false and msg NotFoundException.
        JSONObject error = callback("5");
        assertFalse(error.getBoolean("result"));
        assertEquals("NotFoundException", error.getString("msg"));
        WebBridge bridge = ReflectionHelpers.getField(view, "bridge");
        // Calling the router directly with the unknown class X returns an empty string instead of
        // throwing.
        assertEquals("", NativeCallRouter.callNative(bridge, view, "{\"clz\":\"X\",\"method\":\"getEnv\",\"args\":{}}"));
        // callServer without an api also gets NotFoundException through its callback.
        callNga(view, "callServer", "{\"callbackId\":\"6\"}");
        assertEquals("NotFoundException", callback("6").getString("msg"));
    }

    @Test
    public void gapPromptsReachPluginLoaderAndOthersOpenDialog() {
        // A gap prompt names the class, method, callback id and a flag. The prompt's default text
        // carries the argument JSON, and the answer comes back as the prompt result.
        assertEquals(Build.VERSION.RELEASE, prompt(view, "{\"key\":\"system_version\"}", "gap:[\"NGA\",\"getEnv\",\"3\",false]"));
        assertTrue(prompt(view, "", "gap:[\"NGA\",\"getStatInfo\",\"4\",false]").contains("\"os\":\"Android\""));
        // An unknown class in a gap prompt puts the error into the prompt result.
        assertTrue(prompt(view, "{}", "gap:[\"Nope\",\"getEnv\",\"5\",false]").contains("NotFoundException"));

        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt without the gap prefix opens an AlertDialog showing the message, with an
        // EditText prefilled from the default value. Pressing OK confirms the typed text as the
        // result.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "Your name?", "first", result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your name?", shadowOf(dialog).getMessage());
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("first", input.getText().toString());
        input.setText("typed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "typed".equals(result.getStringResult())));
    }
}
