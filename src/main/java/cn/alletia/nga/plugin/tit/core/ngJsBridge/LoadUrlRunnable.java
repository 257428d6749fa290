/*
 * Loads one URL into a web view when run; post it to the UI thread, where WebView calls must
 * happen.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.webkit.WebView;

class LoadUrlRunnable implements Runnable {
  private WebView webView;
  private String url;

  LoadUrlRunnable(WebView webView, String url) {
    this.webView = webView;
    this.url = url;
  }

  @Override
  public final void run() {
    webView.loadUrl(url);
  }
}
