/*
 * Download callback whose success and failure handlers do nothing, so the download outcome is
 * ignored; the handler passed to the constructor is not kept.
 */
package cn.alletia.nga.plugin.tit.core;

import cn.alletia.nga.common.api.DownloadCallback;

final class NoOpCallback implements DownloadCallback {
  NoOpCallback(DownloadHandler handler) {
  }

  @Override
  public final void onSuccess() {

  }

  @Override
  public final void onFailure() {

  }
}
