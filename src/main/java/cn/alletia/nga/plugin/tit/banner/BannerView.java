/*
 * Hosts a TIT banner that is loaded into a WebView through a WebBridge. fetchBanner builds the ad
 * URL from stored settings and request data, and the bridge reports back through onEvent. onEvent
 * sizes and attaches the WebView on load, shows the view when ready, and detaches the WebView on
 * close or failure. Events reach the ResultCallback as SdkUtils codes: 3 ready, 2 loaded, 1 failed
 * with an Integer code, 5 closed, 6 clicked, 7 left application.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.callback.ResultCallback;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.setting.SettingManager;
import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.EventListener;
import cn.alletia.nga.properties.NGABannerProperties;

public final class BannerView extends RelativeLayout implements EventListener {
    private final String appId;
    private final String positionId;
    private WebBridge webBridge;
    private WebView  webView;
    private ResultCallback listener;
    /**
     * Keeps fetchBanner from running twice at once; it is cleared in fetchBanner's finally and on
     * AdClosed.
     */
    private boolean loading = false;
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private NGABannerProperties properties;

    public BannerView(Context context, NGABannerProperties bannerProperties) {
        super(context);
        this.properties = bannerProperties;
        appId = bannerProperties.getAppId();
        positionId = bannerProperties.getPositionId();
        webBridge = new WebBridge(context);
        webBridge.setListener(this);
        webBridge.setAppInfo(AdManager.getInstance().getAppInfo());
        webBridge.setDeviceInfo(AdManager.getInstance().getDeviceInfo());
        webView = webBridge.createWebView();
        // INVISIBLE plus zero size keeps the slot empty until AdLoadSucc resizes the view and
        // AdReady shows it.
        setVisibility(INVISIBLE);
        setLayoutParams(new ViewGroup.LayoutParams(0,0));
        // 50 dp in pixels; at density 3 this is 150.
        bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onEvent(AdEvent event) {
        switch (event.getType()) {
            case AdReady:
                setVisibility(VISIBLE);
                if(listener!=null) {
                    listener.onResult(new SdkUtils(3));
                }
                break;
            case AdLoadSucc: {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                // Screen width in dp: 1080 px at density 3 gives 360, which is not over 621 and
                // takes the MATCH_PARENT branch; 2048 px at density 2 gives 1024, which takes the
                // first branch.
                int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
                // wide screens get a banner as wide as the screen, others fill the parent
                if (widthDp > 621) {
                    bannerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getContext().getResources().getDisplayMetrics());
                    webView.setLayoutParams(new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
                } else {
                    webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight));
                }
                // resized in place: the params belong to the container, whatever its layout class
                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                // Editing the params in place needs a layout pass, and the addView below requests
                // one.
                getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight));
                if(listener!=null) {
                    listener.onResult(new SdkUtils(2));
                }
                break;
            }
            case Clicked:
                if(listener!=null) {
                    listener.onResult(new SdkUtils(6));
                }
                break;
            case AdClosed:
                if(listener!=null) {
                    listener.onResult(new SdkUtils(5));
                }
                if (webView.getParent() != null) {
                    ((ViewGroup)(webView.getParent())).removeView(webView);
                }
                loading = false;
                break;
            case AdLoadFail:
                if (listener != null) {
                    // 603 is used when the event carries no errorCode; BannerAdEventHandler turns
                    // any single Integer argument into its own 11001. The message is logged only
                    // when a listener is set.
                    int errorCode = event.getData().optInt("errorCode", 603);
                    SdkUtils.logError(event.getData().optString("msg", ""));
                    listener.onResult(new SdkUtils(1, new Object[]{Integer.valueOf(errorCode)}));
                }
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                break;
            case AdLeftApplication:
                // BannerAdEventHandler has no case for 7, so there it falls to the default branch
                // and is ignored.
                if (listener != null) {
                    listener.onResult(new SdkUtils(7));
                }
                break;
        }
    }

    public void fetchBanner() {
        // A call while loading is set, or one without a WebView, returns without any callback.
        if (!loading && webView != null) {
            try {
                loading = true;
                SettingManager config = AdManager.getInstance().getConfigStoreRef();
                StringBuilder bannerUrl = new StringBuilder(config.getString("t_url"));
                // A t_url with no '?' after its first character gets '?appkey=', while one that
                // already has a query string gets '&appkey='; the remaining parameters always
                // follow with '&'.
                bannerUrl.append(  bannerUrl.indexOf("?") > 0 ? "&" : "?" )
                        .append("appkey=").append(appId);
                bannerUrl.append("&placementId=").append(positionId);
                bannerUrl.append("&type=").append(AdType.BANNER.getCode());
                bannerUrl.append("&pid=").append(properties.getPlatformId());
                bannerUrl.append("&policy=").append(properties.getPolicySid());
                // A missing or false showclose setting for this placement sends hasClose=0; a
                // stored value that is not a Boolean throws on the cast and is reported through
                // the catch below.
                Boolean showClose = (Boolean) AdManager.getInstance().
                        getConfigStoreRef().getForPlacement("showclose", positionId);
                bannerUrl.append("&hasClose=").append(showClose!=null && showClose ? "1" : "0");
                webBridge.loadUrl(bannerUrl.toString());
            } catch (Throwable e) {
                // Any failure while building or loading the URL is logged and reaches the listener
                // as a load failure with the 603 fallback code.
                SdkUtils.logError("Error fetch Banner Ad", e.getMessage());
                if (listener != null) {
                    listener.onResult(new SdkUtils(1, new Object[]{Integer.valueOf(603)}));
                }
            } finally {
                // Runs whatever the outcome, so loading is false again as soon as this method
                // returns.
                loading = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reports code 7 when the window regains focus while loading is set.
        if (hasWindowFocus && loading) {
            if (listener != null) {
                listener.onResult(new SdkUtils(7));
            }
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }
}
