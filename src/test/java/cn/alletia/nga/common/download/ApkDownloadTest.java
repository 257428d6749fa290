/*
 * Tests APK downloads started from a web banner, both through the page's downloadApp bridge call
 * and through the WebView's download listener. Each test attaches a fresh web banner and sets the
 * active network type through Robolectric's ConnectivityManager shadow. It then checks the toasts,
 * the file saved under public Downloads, the completion notification, the install intent, and the
 * feedback and stat requests logged by the stub server. ApkDownloader is a singleton whose
 * downloading flag has to be false after a cancel or a failure, or later downloads would not
 * start.
 */
package cn.alletia.nga.common.download;

import static cn.alletia.nga.TestSupport.callNga;
import static cn.alletia.nga.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.api.DownloadCallback;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.stub.server.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The page's downloadApp (at once on Wi-Fi, else after a confirm dialog) and WebView downloads. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private Activity activity;
    private WebView view;
    private String apk;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void banner() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaches a web banner and keeps the WebView it loaded, which is the target for bridge
        // calls and download-listener calls.
        view = TestSupport.attachWebBanner(new NGABannerProperties(activity, AdServer.APP_ID,
                AdServer.POS_BANNER_WEB, new FrameLayout(activity)));
        // A file the stub server serves.
        apk = AdServer.baseUrl() + "download/nga_game.apk";
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only thing that varies is the type; the network is always connected, so Wi-Fi versus
        // mobile decides whether a confirm dialog is shown.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The page's downloadApp with one feedback URL; returns that URL's path. */
    private String downloadApp(String url) {
        // A random path makes the server's request log entry unique to this call.
        String feedback = "fb/" + UUID.randomUUID();
        callNga(view, "downloadApp", "{\"url\":\"" + url + "\",\"data\":{\"downloadFeedbackUrls\":[\""
                + AdServer.baseUrl() + feedback + "\"]}}");
        // The leading slash makes the path match the "GET /fb/..." entries the server logs.
        return "/" + feedback;
    }

    private static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "nga_game.apk");
    }

    @Test
    public void wifiDownloadSavesApkNotifiesInstallsAndCallsFeedback() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        String feedback = downloadApp(apk);
        // The start toast appears before the success toast, so it can be checked without waiting.
        assertTrue(waitFor(() -> ShadowToast.showedToast("下载成功")));
        assertTrue(ShadowToast.showedToast("开始下载"));
        // The exact bytes the stub server serves for this file.
        assertEquals("stand-in apk file", new String(Files.readAllBytes(saved().toPath()), "UTF-8"));
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("nga_game.apk", shadowOf(notification).getContentTitle());
        assertEquals("下载完成", shadowOf(notification).getContentText());
        // The completed notification shows full progress.
        assertEquals(100, shadowOf(notification).getProgress());
        // On success an ACTION_VIEW intent with the APK MIME type is started for the saved file.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved().getPath(), install.getData().getPath());
        // After the download succeeds, each feedback URL is fetched with GET.
        assertTrue(waitFor(() -> !AdServer.received("GET " + feedback).isEmpty()));
    }

    @Test
    public void wifiDownloadWithoutPageDataStillSavesApk() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // With no data object there are no feedback URLs, but the download still goes ahead.
        callNga(view, "downloadApp", "{\"url\":\"" + apk + "\"}");
        assertTrue(waitFor(() -> ShadowToast.showedToast("下载成功")));
        assertEquals("stand-in apk file", new String(Files.readAllBytes(saved().toPath()), "UTF-8"));
    }

    @Test
    public void offWifiDownloadWaitsForConfirmation() {
        network(ConnectivityManager.TYPE_MOBILE);
        downloadApp(apk);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog must not leave the downloader marked busy.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertFalse(ApkDownloader.getInstance().downloading);

        String feedback = downloadApp(apk);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The second request opens a new dialog and still does not start until it is confirmed.
        assertFalse(confirm == dialog || ApkDownloader.getInstance().downloading);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("下载成功")));
        // substring(4) strips "/fb/" and leaves the UUID, which must appear in a stat report after
        // the confirmed download.
        assertTrue(waitFor(() -> AdServer.received("sdk.ad.stat").stream()
                .anyMatch(r -> r.json.contains(feedback.substring(4)))));
    }

    @Test
    public void failedDownloadsToastAndFreeTheDownloader() {
        network(ConnectivityManager.TYPE_MOBILE);
        // The WebView listener path on mobile must leave the downloader free.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "", 0);
        assertFalse(ApkDownloader.getInstance().downloading);

        network(ConnectivityManager.TYPE_WIFI);
        // A path the server does not serve and a relative URL with no host both fail.
        for (String url : new String[] {AdServer.baseUrl() + "download/missing.apk", "nga_game.apk"}) {
            ShadowToast.reset();
            shadowOf(view).getDownloadListener().onDownloadStart(url, "", "", "", 0);
            assertTrue(url, waitFor(() -> ShadowToast.showedToast("下载失败")));
            // Neither failure leaves a saved file.
            assertFalse(saved().exists());
        }
        // No install intent after failures.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the failures the downloader still accepts a new download.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "", 0);
        assertTrue(waitFor(() -> ShadowToast.showedToast("下载成功")));
    }

    @Test
    public void taskReportsItsStatesToTheResultReceiver() {
        List<Integer> states = new CopyOnWriteArrayList<>();
        // The callbacks are no-ops; only the states sent to the receiver are checked.
        ApkDownloadTask task = new ApkDownloadTask(activity, new DownloadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        // With a null handler, onReceiveResult runs on whichever thread sends the result, so a
        // thread-safe list is used.
        task.setResultReceiver(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int state, Bundle data) {
                states.add(state);
            }
        });
        task.execute(new String[] {apk});
        // Waits until state 2 is reported, then checks that the first state reported was 0.
        assertTrue(waitFor(() -> states.contains(2)));
        assertEquals(0, (int) states.get(0));
    }
}
