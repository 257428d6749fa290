/*
 * Runs on the main thread to turn a download state code into a toast, plus a callback for 2 and 3;
 * 0 means started, 2 succeeded, 3 failed, and any other code does nothing.
 */
package cn.alletia.nga.common.download;

import android.widget.Toast;

import java.io.File;

final class StateRunnable implements Runnable {

    private ApkDownloadTask task;
    private int state;

    StateRunnable(ApkDownloadTask task, int state) {
        this.task = task;
        this.state = state;
    }

    @Override
    public void run() {
        switch (state) {
            case 0:
                Toast.makeText(task.context, "开始下载", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(task.context, "下载成功", Toast.LENGTH_SHORT).show();
                // The installer is requested before onSuccess runs.
                task.context.startActivity(ApkDownloadTask.createInstallIntent(new File(task.apkPath)));

                task.callback.onSuccess();
                break;
            case 3:
                Toast.makeText(task.context, "下载失败", Toast.LENGTH_LONG).show();
                task.callback.onFailure();
                break;
        }
    }


}
