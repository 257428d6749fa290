package cn.alletia.nga.common.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.api.DownloadCallback;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.stat.EventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] result) {
        return downloadApk((String[]) result);
    }

    @Override
    protected final void onPostExecute(Object result) {
        dispatchState(((Integer) result).intValue());
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        Integer[] progress1 = (Integer[]) progress;
        super.onProgressUpdate(progress1);
        if (progress1[0].intValue() == 100) {
            notificationBuilder.setContentText("下载完成");
            notificationBuilder.setProgress(100, 100, false);
        } else {
            notificationBuilder.setContentText(progress1[0] + "%");
            notificationBuilder.setProgress(100, progress1[0].intValue(), false);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public ApkDownloadTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private NotificationManager notificationManager;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;
    String apkPath;
    Context context;
    DownloadCallback callback;

    private Integer downloadApk(String... urls) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = (int) System.currentTimeMillis();
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("下载应用").setSmallIcon(android.R.drawable.ic_dialog_info);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        Integer total = null;
        try {
            String realUrl = resolveRedirect(urls[0]);
            URL url = new URL(realUrl);
            MimeTypeMap.getFileExtensionFromUrl(realUrl);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            String apkPath = path + "/nga_game.apk";
            this.apkPath = apkPath;
            this.dispatchState(0);
            this.notificationBuilder.setContentTitle("nga_game.apk");
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                total = 3;
            } else {
                int contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                long l = 0;
                outputStream = new FileOutputStream(this.apkPath);
                int j = 0;
                int i = 0;
                while (true) {
                    if ((j = inputStream.read(buffer)) == -1) {
                        total = 2;
                        break;
                    }
                    if (isCancelled()) {
                        inputStream.close();
                        total = null;
                        break;
                    }
                    l += j;
                    outputStream.write(buffer, 0, j);
                    if (contentLength > 0) {
                        if (i % 60 == 0 || l == contentLength) {
                            publishProgress(new Integer[]{(int) (100L * l / contentLength)});
                        }
                    }
                    i++;
                }
            }
        } catch (Exception exception) {
            total = Integer.valueOf(3);
            SdkUtils.logError(exception.getMessage());
            StatSender.getInstance().logEvent(EventType.DOWNLOAD_FAIL.getValue(), urls[0], exception.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {

            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return total;
    }


    private ResultReceiver resultReceiver;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private void dispatchState(int i) {
        new Handler(Looper.getMainLooper()).post(new StateRunnable(this, i));
        if (resultReceiver != null) {
            resultReceiver.send(i, new Bundle());
        }
    }

    public static Intent createInstallIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String fileName = file.getName();
        String desc = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        String type = "apk".equals(desc) ? "application/vnd.android.package-archive" : "*/*";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    public final void setResultReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    /**
     * 获取a链接跳转后实际的下载地址
     *
     * @param as_url 原url
     * @return 跳转后url
     */
    private static String resolveRedirect(String as_url) {
        boolean mb_BeRedir = true;
        String ls_url = as_url;
        try {
            do {
                URL lnu_Url = new URL(ls_url);
                // open connection
                HttpURLConnection loKnection = (HttpURLConnection) lnu_Url.openConnection();
                // stop following browser auto,
                // so we can get redirection Url
                loKnection.setInstanceFollowRedirects(false);
                loKnection.setRequestMethod("HEAD");
                loKnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
                // connect
                loKnection.connect();
                // get redirection Url
                if (loKnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                        || loKnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    ls_url = loKnection.getHeaderField("Location");
                    mb_BeRedir = true;
                } else
                    mb_BeRedir = false;
                loKnection.disconnect();
            } while (mb_BeRedir);

        } catch (IOException ignored) {

        }

        return ls_url;
    }
}
