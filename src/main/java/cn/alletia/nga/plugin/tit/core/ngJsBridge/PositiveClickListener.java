/*
 * Handles OK in the download confirmation dialog: it closes the dialog, starts the APK download
 * and reports AdReturnApplication without waiting for the download.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.content.DialogInterface;

import cn.alletia.nga.common.download.ApkDownloader;
import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.AdEventType;

import org.json.JSONObject;

final class PositiveClickListener implements DialogInterface.OnClickListener {
  /**
   * Download data from the page's call; package-visible so DownloadStatListener can post it to the
   * stat topic after a successful download.
   */
  final JSONObject data;
  private WebBridge pluginContext;
  private String url;


  PositiveClickListener(WebBridge webBridge, String url, JSONObject data) {
    this.pluginContext = webBridge;
    this.url = url;
    this.data = data;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ApkDownloader.getInstance().download(pluginContext.getContext(), url, new DownloadStatListener(this));
    pluginContext.dispatchEvent(new AdEvent(AdEventType.AdReturnApplication));
  }
}
