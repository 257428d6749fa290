/*
 * Passes each download the web view starts, by URL only, to the shared APK downloader with a
 * callback that ignores the outcome; the user agent, MIME type and content length are not used.
 */
package cn.alletia.nga.plugin.tit.core;

import android.webkit.DownloadListener;

import cn.alletia.nga.common.device.NetworkType;
import cn.alletia.nga.common.download.ApkDownloader;

final class DownloadHandler implements DownloadListener {
  private WebBridge bridge;

  DownloadHandler(WebBridge bridge) {
    this.bridge = bridge;
  }

  // Downloads are only started on wifi
  @Override
  public final void onDownloadStart(final String url, final String userAgent, String contentDisposition, String mimetype, long contentLength) {
    // Device info must already be set on the bridge, because getDeviceInfo returns null until
    // setDeviceInfo is called.
    if(bridge.getDeviceInfo().getNetworkClass() == NetworkType.WIFI) {
      ApkDownloader.getInstance().download(
        bridge.context,
        url,
        new NoOpCallback(this));
    }
  }

}
