/*
 * Serves files bundled in the app's assets when their file URL carries a query or a fragment, by
 * stripping that part and wrapping the opened asset stream as a response; all other requests fall
 * through to the parent client's interception.
 */
package cn.alletia.nga.plugin.tit.core;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AssetWebViewClient extends BridgeViewClient
{

  public AssetWebViewClient(WebBridge bridge) {
    super(bridge);
  }

  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    // Only URLs containing '?' or '#' reach the asset loader, and its null result lets the web
    // view load the URL itself, so such URLs never reach the parent's API check.
    return url.contains("?") || url.contains("#") ? loadAssetResponse(url) : super.shouldInterceptRequest(view, url);
  }

  // Serves android_asset files whose url carries a query or a fragment
  private WebResourceResponse loadAssetResponse(String url) {

    String path;
    String mimeType;
    InputStream in;

    if (url.startsWith("file:///android_asset/"))
    {
      path = url.replaceFirst("file:///android_asset/", "");

      // The '?' case is checked first, so for 'index.html?x=1#top' the path keeps only
      // 'index.html', everything before the first '?'.
      if (path.contains("?")) {
        path = path.split("\\?")[0];
      } else if (path.contains("#")) {
        path = path.split("#")[0];
      }
      // Only .html files get a MIME type; for any other file null is passed and the type is left
      // to the web view.
      mimeType = (path.endsWith(".html")) ? "text/html" : null;

      try {
        in = bridge.getAssets().open(Uri.parse(path).getPath(), AssetManager.ACCESS_STREAMING);
        return new WebResourceResponse(mimeType, "UTF-8", in);
      }
      catch (IOException e) {
      }
    }
    // Reached for non-asset URLs and for assets that fail to open; null tells the web view to load
    // the request normally.
    return null;
  }
}
