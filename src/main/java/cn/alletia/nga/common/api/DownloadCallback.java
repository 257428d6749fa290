/*
 * Two-way outcome signal for an APK download: success or failure.
 */
package cn.alletia.nga.common.api;

public interface DownloadCallback {
    void onSuccess();
    void onFailure();
}
