/*
 * Wraps the caller's callback so that each outcome first clears the downloader's busy flag, and a
 * failure also deletes the partly written APK, before the caller is told.
 */
package cn.alletia.nga.common.download;

import cn.alletia.nga.common.api.DownloadCallback;

import java.io.File;

final class DownloadCallbackAdapter implements DownloadCallback {

    DownloadCallbackAdapter(ApkDownloader downloader, DownloadCallback callback, File apkFile) {
        this.downloader = downloader;
        this.callback = callback;
        this.apkFile = apkFile;
    }

    private ApkDownloader downloader;
    private DownloadCallback callback;
    private File apkFile;

    @Override
    public void onSuccess() {
        downloader.downloading = false;
        callback.onSuccess();
    }

    @Override
    public void onFailure() {
        // The boolean result is ignored, so a missing file is not an error.
        apkFile.delete();
        downloader.downloading = false;
        callback.onFailure();
    }

}
