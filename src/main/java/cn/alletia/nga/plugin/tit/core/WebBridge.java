/*
 * Owns the link between a page and native code: it creates the web view with its chrome and view
 * clients, plugin loader, message listener and download handler, then loads URLs into it and sends
 * events out. createWebView must run before loadUrl, since loadUrl uses the view built there. The
 * clients read and update the state held here, such as currentUrl, the history stack, pageCount
 * and the load timing. App and device info are set from outside; the download handler reads the
 * device info. Events go out through a single optional listener.
 */
package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alletia.nga.common.device.AppInfo;
import cn.alletia.nga.common.device.DeviceInfo;
import cn.alletia.nga.plugin.tit.core.bridge.JsEventHandler;
import cn.alletia.nga.plugin.tit.core.bridge.PluginLoader;
import cn.alletia.nga.plugin.tit.core.filter.UrlFilter;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.EventListener;

import java.util.Stack;
import java.util.Timer;

/**
 * Creates the bridge web view and connects it to the native side.
 */
public class WebBridge implements JsEventHandler
{
  /**
   * Access to context
   */
  protected Context context = null;

  /**
   * Null until createWebView runs.
   */
  protected BridgeWebView webView = null;

  /**
   * Created once, by the first createWebView call; later calls reuse it.
   */
  protected PluginLoader loader = null;

  /**
   * Queue filled by sendMessage and read by 'gap_poll:' prompts.
   */
  public ViewListener listener = null;

  private WebViewClient viewClient;
  private BridgeChromeClient                        chromeClient;

  /**
   * Selects the alternate chrome client and sets the web view's layer-hack flag.
   */
  private boolean isAlt;

  /**
   * Incremented by the view client for each finished or failed page load.
   */
  protected int pageCount = 0;

  private EventListener eventListener;

  /**
   * the current url
   */
  public String currentUrl;

  /**
   * the url history
   */
  public Stack<String> history = new Stack<String>();

  private static boolean ready = false;
  private static int pageCounter = 0;

  private AppInfo appInfo;
  private DeviceInfo deviceInfo;


  /**
   * Constructor.
   *
   * @param	context         The Android context
   */
  private WebBridge(Context context, boolean isAlt) 
  {
    new InitTask(this);
    new ReadyTask(this);
    this.context = context;
    this.isAlt = false;
  }

  public WebBridge(Context context) {
    this(context, false);
  }

  private static final Timer timer = new Timer();

  /**
   * Creates the web view together with its clients.
   *
   */
  public final WebView createWebView()
  {
    if(loader == null) {
      loader = new PluginLoader(webView, this);
      loader.init();
    }

    if(listener == null) {
      listener = new ViewListener();
    }

    // Create web chrome client
    this.chromeClient = isAlt ?
        new AltChromeClient(this) :
        new DefaultChromeClient(this);

    // From Honeycomb on, the asset-serving subclass is used, which keeps all of the base client's
    // behaviour.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      this.viewClient = new AssetWebViewClient(this);
    } else {
      this.viewClient = new BridgeViewClient(this);
    }
    // Built after the clients so they can be passed in; each call builds a fresh view and fresh
    // clients.
    this.webView = new BridgeWebView(this, this.chromeClient, this.viewClient, isAlt);

    this.webView.setDownloadListener(new DownloadHandler(this));

    return webView;
  }

  /**
   * Load the url into the webView.
   *
   */
  public final void loadUrl(String url)
  {
    // Stamped before the load so that measureLoadTime, called when the page finishes, can turn it
    // into a duration.
    loadStartTime = System.currentTimeMillis();
    webView.loadUrl(url);
  }

  /**
   * Hands a message to the view listener.
   *
   * @param message  the message
   */
  @Override
  public final void sendMessage(String message)
  {
    // Messages sent before createWebView are dropped, since the listener is created there.
    if(listener != null) {
      listener.addMessage(message);
    }
  }

  /**
   * Called when the view reports a loading error.
   *
   */
  public static void onPageError() {

  }

  /**
   * Called when the view reports a loading error.
   *
   */
  public static void onLoadError() {

  }

  /**
   * The URL itself is not inspected; the result depends only on whether the filter is active.
   */
  public static boolean shouldLoadUrl(String url) {
    return UrlFilter.isActive();
  }

  public static void onWmlReady() {
  }

  private long loadStartTime = 0;

  public final void measureLoadTime() {
    // Overwrites the start stamp with the duration: a load started at 1000 ms and finished at 1450
    // ms leaves 450.
    loadStartTime = (System.currentTimeMillis() - loadStartTime);
  }



  public static void onPageEnd() {
  }

  public static void onPageBegin() {
  }

  public final void setListener(EventListener listener) {
    this.eventListener = listener;
  }

  public final void dispatchEvent(AdEvent event) {

    // Events are dropped when no listener has been set.
    if(this.eventListener != null) {
      this.eventListener.onEvent(event);
    }

  }

  public final Context getContext() {
    return this.context;
  }

  public final AssetManager getAssets() {
    return this.context.getApplicationContext().getAssets();
  }

  public final WebView getWebView() {
    return this.webView;
  }

  public final AppInfo getAppInfo() {
    return appInfo;
  }

  public final void setAppInfo(AppInfo appInfo) {
    this.appInfo = appInfo;
  }

  public final DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public final void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }
}
