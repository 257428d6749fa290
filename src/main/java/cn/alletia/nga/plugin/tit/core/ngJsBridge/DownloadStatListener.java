/*
 * After a download confirmed in the dialog succeeds, posts the confirming listener's data to the
 * stat topic and hands the reply to a StatCallback; a failed download does nothing.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.api.DownloadCallback;
import cn.alletia.nga.common.config.StatTopics;

final class DownloadStatListener implements DownloadCallback {
  private PositiveClickListener owner;

  DownloadStatListener(PositiveClickListener positiveClickListener) {
    owner = positiveClickListener;
  }

  @Override
  public final void onSuccess() {
    SdkUtils.sendRequest(StatTopics.statTopic, this.owner.data, new StatCallback(this));
  }

  @Override
  public final void onFailure() {
  }
}
