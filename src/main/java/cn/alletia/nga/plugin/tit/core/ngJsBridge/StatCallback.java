/*
 * Receives the stat topic reply after a confirmed download; only a status of 200 in the second
 * result counts as success, and a failed request is ignored.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.common.SdkUtils;

final class StatCallback implements SdkUtils.Callback {

  StatCallback(DownloadStatListener downloadStatListener) {
  }

  @Override
  public final void onSuccess(Object[] results) {
    // results[1] holds the HTTP status code
    if (((Integer) results[1]).intValue() == 200) {
      String[] logArgs = {"打点成功"};
    } else {
      String[] logArgs = {"打点出错"};
    }

  }

  @Override
  public final void onFailure(Exception e) {
  }
}
