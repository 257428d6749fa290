/*
 * Reads the ad JSON and the ids from intent extras, builds a RelativeLayout holding the player, a
 * label and a close button, and starts playback of the first mixer's videoUrl. Player errors go
 * out on the EventBus as code 5, with the error code in arg1. After playback, postEndPage posts
 * the end-page build onto countdownHandler, and createWebView puts a web view over the player and
 * loads the end page with the ids as query parameters. onDestroy stops countdown messages and
 * releases the player.
 */
package cn.alletia.nga.plugin.tit.video;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.event.EventBus;
import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;

import com.UCMobile.Apollo.SmartMediaPlayer;

import org.json.JSONObject;

/**
 * Plays the cached ad's video with a countdown label and a close button, then shows the ad's end
 * page in a web view.
 */
public class VideoAdActivity extends Activity
{
    SmartMediaPlayer mediaPlayer;
    TextView adLabel;
    /**
     * Carries countdown message 1 and also runs the posted end-page build; onDestroy removes
     * message 1.
     */
    CountdownHandler countdownHandler;
    ViewGroup rootLayout;
    private Button closeButton;
    /**
     * Raw ad JSON from the extras; it supplies the video URL and is handed to the JS bridge for
     * the end page.
     */
    private String content;
    private String appId;
    private String positionId;
    private String platformId;
    private String policySid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing key leaves its field null, which later appends
        // as the text "null" in the end-page URL.
        content = extras.getString("content");
        appId = extras.getString("appId");
        positionId = extras.getString("positionId");
        platformId = extras.getString("platformId");
        policySid = extras.getString("policySid");

        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        countdownHandler = new CountdownHandler(this);

        ApolloLibrary.getInstance().initLibrary(this);
        mediaPlayer = new SmartMediaPlayer(this);
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        mediaPlayer.setOnErrorListener(new SmartMediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(SmartMediaPlayer player, int what, int extra)
            {
                // The listener gets onErrorAd with the player's error code.
                EventBus.getInstance().sendMessage(5, what);
                return true;
            }
        });
        mediaPlayer.getView().setOnClickListener(new NoOpClickListener(this));
        rootLayout.addView(mediaPlayer.getView(), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        adLabel = new TextView(this);
        adLabel.setTextColor(Color.WHITE);
        // 0x80000000 is black at alpha 0x80 (128 of 255), so the video shows through behind the
        // white text.
        adLabel.setBackgroundColor(0x80000000);
        rootLayout.addView(adLabel, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Added after the label, so it draws above the player and the label, because
        // RelativeLayout draws children in the order they were added.
        addCloseButton();

        String videoUrl = null;
        try
        {
            // Path content.data.seatbids[0].mixers[0].videoUrl; any missing level throws and
            // leaves videoUrl null, while a mixer without videoUrl gives an empty string from
            // optString.
            JSONObject seatBid = new JSONObject(content).getJSONObject("data").getJSONArray("seatbids").getJSONObject(0);
            videoUrl = seatBid.getJSONArray("mixers").getJSONObject(0).optString("videoUrl");
        }
        catch (Exception e)
        {
            // Without a video URL the player reports an error, which reaches the listener.
            SdkUtils.logError("VideoAdActivity", e.getMessage());
        }
        mediaPlayer.setDataSource(videoUrl);
        mediaPlayer.start();
        // Starts the countdown at once through message 1.
        countdownHandler.sendEmptyMessage(1);
    }

    private void addCloseButton()
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(closeButton, lp);
    }

    /**
     * Shows the end page: the t_url page for this ad, which reads the ad content through the JS
     * bridge. The close button stays on top of it.
     */
    final void createWebView()
    {
        try
        {
            WebBridge webBridge = new WebBridge(this);
            // The bridge takes AdManager's shared AppInfo and DeviceInfo, so AdManager must be set
            // up before the end page is built.
            webBridge.setAppInfo(AdManager.getInstance().getAppInfo());
            webBridge.setDeviceInfo(AdManager.getInstance().getDeviceInfo());
            WebView webView = webBridge.createWebView();
            rootLayout.addView(webView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addCloseButton();
            // t_url comes from the settings; if that key is missing, getString returns null, the
            // StringBuilder constructor throws, and the catch below logs it.
            StringBuilder url = new StringBuilder(AdManager.getInstance().getConfigStoreRef().getString("t_url"));
            // Uses & when t_url already has a query: "/end?x=1" becomes "/end?x=1&appkey=...",
            // while "/end" becomes "/end?appkey=...".
            url.append(url.indexOf("?") > 0 ? "&" : "?")
                    .append("appkey=").append(appId)
                    .append("&placementId=").append(positionId)
                    .append("&type=").append(AdType.VIDEO.getCode())
                    .append("&pid=").append(platformId)
                    .append("&policy=").append(policySid);
            // Set before loadUrl, so the page can read the ad content through the bridge once it
            // loads.
            JSBridgeProvider.setCurAdData(content);
            webBridge.loadUrl(url.toString());
        }
        catch (Throwable e)
        {
            SdkUtils.logError("Error show Video end page", e.getMessage());
        }
    }

    /**
     * The end-of-video step, called by VideoCompletionListener: builds the end page on the next
     * turn of the main looper.
     */
    static void postEndPage(VideoAdActivity activity)
    {
        // Posted instead of run inline, so createWebView runs on the handler's thread after the
        // completion callback has returned.
        activity.countdownHandler.post(new VideoActivityRunnable(activity));
    }

    @Override
    protected void onDestroy()
    {
        // Drops pending countdown messages so the handler stops ticking after destroy; an end-page
        // runnable already posted is not removed by this call.
        countdownHandler.removeMessages(1);
        // Released before super.onDestroy; the player must not be used after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}
