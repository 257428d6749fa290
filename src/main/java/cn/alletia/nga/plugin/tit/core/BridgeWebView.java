/*
 * Builds the web view the bridge shows: it wires in the chrome and view clients passed in and, at
 * construction, applies a fixed set of script, storage, cache, file-access and user-agent
 * settings. Settings that exist only on some platform versions are applied by method name through
 * SdkUtils helpers. On API 17 and up a script interface is exposed under the name AD_SDK. When the
 * layer-hack flag is off, drawing on a hardware-accelerated canvas switches the view to a software
 * layer.
 */
package cn.alletia.nga.plugin.tit.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alletia.nga.common.SdkUtils;

@SuppressLint("ViewConstructor")
public final class BridgeWebView extends WebView {
  /**
   * Comes from the bridge's isAlt flag; when true, onDraw leaves the layer type alone.
   */
  private final boolean layerHack;
  private WebBridge bridge;
  private TouchBlocker touchBlocker;

  public BridgeWebView(WebBridge bridge, WebChromeClient chromeClient, WebViewClient viewClient, boolean layerHack) {
    super(bridge.getContext());
    this.layerHack = layerHack;
    this.bridge = bridge;

    touchBlocker = new TouchBlocker();
    setOnTouchListener(touchBlocker);
    setTag(WebView.class);
    setWebChromeClient(chromeClient);
    setWebViewClient(viewClient);

    SdkUtils.invokeStatic(WebView.class, "enablePlatformNotifications", new Object[0]);

    // A scale of 0 leaves the initial zoom to the web view's default.
    this.setInitialScale(0);
    this.setVerticalScrollBarEnabled(false);
    this.setHorizontalScrollBarEnabled(false);
    this.requestFocusFromTouch();
    this.requestFocus();
    this.setFocusable(true);
    // A view holds only one touch listener, so this replaces the TouchBlocker set above.
    this.setOnTouchListener(new BridgeTouchListener(this));

    // Below API 17 every public method of the object, getClass() too, is reachable from script
    if(Build.VERSION.SDK_INT >= 17) {
      // Page script reaches the interface object as the global AD_SDK.
      this.addJavascriptInterface(new AdSdkInterface(this), "AD_SDK");
    }

    WebSettings settings = getSettings();
    settings.setDefaultTextEncodingName("utf-8");
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setNeedInitialFocus(true);
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    SdkUtils.invokeInstance(settings, "setPluginsEnabled", true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    String userAgent = settings.getUserAgentString();
    // Keeps the stock user agent and appends a suffix, so pages see both.
    userAgent = userAgent + " NGA/android";

    settings.setUserAgentString(userAgent);
    if(Build.VERSION.SDK_INT >= 16) {
      // The setter only exists from API 16, hence the version check.
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    settings.setAllowContentAccess(true);
    settings.setAllowFileAccess(true);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setPluginState(WebSettings.PluginState.ON);

    // Settings that may be missing on some platform versions are applied by reflection
    Class settingsClass = settings.getClass();
    settings.setAllowFileAccess(true);
    String cacheDir = bridge.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
    // 0x800000 bytes is an 8 MiB application cache.
    SdkUtils.invokeMethod(settingsClass, settings, "setAppCacheMaxSize", new Class[] { Long.TYPE }, new Object[] { (long)0x800000 });
    SdkUtils.invokeMethod(settingsClass, settings, "setAppCacheEnabled", new Class[] { Boolean.TYPE }, new Object[] { true });
    SdkUtils.invokeMethod(settingsClass, settings, "setAppCachePath", new Class[] { String.class }, new Object[] { cacheDir });
    SdkUtils.invokeMethod(settingsClass, settings, "setDomStorageEnabled", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(true) });

    if(Build.VERSION.SDK_INT < 11) {
      SdkUtils.invokeInstance(settings, "setNavDump", true);
    }
    // Allows up to 20 entries in the page cache.
    SdkUtils.invokeMethod(settingsClass, settings, "setPageCacheCapacity", new Class[] { Integer.TYPE }, new Object[] { 20 });
    SdkUtils.invokeMethod(settingsClass, settings, "setDatabaseEnabled", new Class[] { Boolean.TYPE }, new Object[] { true });
    // getDir creates the private 'database' directory under the app's data directory if it is
    // absent.
    String databasePath = bridge.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    SdkUtils.invokeMethod(settingsClass, settings, "setDatabasePath", new Class[] { String.class }, new Object[] { databasePath });
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    // With the flag off on API 11 or later, a hardware-accelerated canvas switches the view to a
    // software layer; any exception here is swallowed, so drawing continues.
    if (!layerHack && Build.VERSION.SDK_INT >= 11) {
      try {
        if (canvas.isHardwareAccelerated()) {
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
      } catch (Exception e) {
      }
    }
    super.onDraw(canvas);

  }

  @Override
  public final void loadUrl(String url) {
    super.loadUrl(url);

  }

  /**
   * Consumes move events only when blocking is off; blocking starts on, so a new instance lets
   * every event through.
   */
  static final class TouchBlocker implements View.OnTouchListener {
    private boolean blocking;

    private TouchBlocker() {
      this.blocking = true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
      boolean stop = false;
      if (!blocking && event.getAction() == MotionEvent.ACTION_MOVE) {
        stop = true;
      }

      return stop;
    }
  }

}
