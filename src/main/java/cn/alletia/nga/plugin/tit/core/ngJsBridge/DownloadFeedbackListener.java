/*
 * When a download finishes, logs a download-success event for the URL and sends a GET to each
 * feedback URL with a 10000 ms timeout; a failed download does nothing.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import org.json.JSONArray;

import cn.alletia.nga.common.api.DownloadCallback;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.stat.EventType;

final class DownloadFeedbackListener implements DownloadCallback {
  private String url;
  private JSONArray feedbackUrls;

  DownloadFeedbackListener(String url, JSONArray feedbackUrls) {
    this.url = url;
    this.feedbackUrls = feedbackUrls;
  }

  @Override
  public final void onSuccess() {
    StatSender.getInstance().logEvent(EventType.DOWNLOAD_SUCCESS.getValue(), url);
    JSBridgeProvider.callStatUrls(feedbackUrls, 10000);
  }

  @Override
  public final void onFailure() {

  }
}
