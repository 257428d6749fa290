package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.webkit.WebView;

// Posted to the view itself instead of the main looper
final class ViewLoadUrlRunnable extends LoadUrlRunnable {
  ViewLoadUrlRunnable(WebView webView, String url) {
    super(webView, url);
  }
}
