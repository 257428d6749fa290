/*
 * Starts at most one APK download at a time: a downloading flag turns away new requests until the
 * callback adapter clears it on success or failure.
 */
package cn.alletia.nga.common.download;

import android.content.Context;
import android.os.Environment;

import cn.alletia.nga.common.api.DownloadCallback;

import java.io.File;

public final class ApkDownloader {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ApkDownloader instance = null;

    boolean downloading = false;

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }

        return instance;
    }

    public void download(Context context, String apkUrl, DownloadCallback callback) {

        if (downloading) {
            return;
        }

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // Must match the path ApkDownloadTask writes, since the adapter deletes this file on
        // failure.
        String apkPath = path + "/nga_game.apk";

        File file = new File(apkPath);

        task = new ApkDownloadTask(context, new DownloadCallbackAdapter(this, callback, file));
        task.setResultReceiver(null);
        task.execute(new String[]{apkUrl});
        downloading = true;
    }

    private ApkDownloadTask task;
}
