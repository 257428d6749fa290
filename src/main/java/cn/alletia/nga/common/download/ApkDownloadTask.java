/*
 * Downloads an APK on an AsyncTask worker thread, shows its progress in a system notification and
 * reports its outcome as numeric state codes. doInBackground first resolves 301/302 redirects with
 * HEAD requests. It then streams the body into nga_game.apk in the public Downloads folder,
 * publishing percentages into a single notification as it goes. Each state code (0 start, 2
 * success, 3 failure) goes through dispatchState, which posts a StateRunnable to the main looper
 * and also passes the code to an optional ResultReceiver. On success, StateRunnable opens the
 * installer with the VIEW intent that createInstallIntent builds.
 */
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
    protected final Object doInBackground(Object[] urls) {
        // Runs on the worker thread; only urls[0] is read.
        return downloadApk((String[]) urls);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The state is null only after cancellation, and AsyncTask then calls onCancelled instead
        // of this method, so the unboxing here only sees 2 or 3.
        dispatchState(((Integer) result).intValue());
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        Integer[] percents = (Integer[]) progress;
        super.onProgressUpdate(percents);
        // 100 is reached only when written equals contentLength, e.g. 4096 of 4096 bytes;
        // downloadApk forces that last update.
        if (percents[0].intValue() == 100) {
            notificationBuilder.setContentText("下载完成");
            notificationBuilder.setProgress(100, 100, false);
        } else {
            notificationBuilder.setContentText(percents[0] + "%");
            notificationBuilder.setProgress(100, percents[0].intValue(), false);
        }
        // Reusing the same notificationId updates one notification in place instead of posting a
        // new one per update.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public ApkDownloadTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private NotificationManager notificationManager;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * apkPath, context and callback are package-visible because StateRunnable reads them on the
     * main thread.
     */
    String apkPath;
    Context context;
    DownloadCallback callback;

    /**
     * Returns 2 after reading to end of stream, 3 on a non-200 reply or any exception, and null
     * when cancelled mid-stream.
     */
    private Integer downloadApk(String... urls) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Truncating the millisecond clock to int gives this download its own notification id.
        notificationId = (int) System.currentTimeMillis();
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("下载应用").setSmallIcon(android.R.drawable.ic_dialog_info);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        Integer state = null;
        try {
            String realUrl = resolveRedirect(urls[0]);
            URL url = new URL(realUrl);
            MimeTypeMap.getFileExtensionFromUrl(realUrl);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            this.apkPath = path + "/nga_game.apk";
            // Called from the worker thread; dispatchState posts the start toast to the main
            // looper.
            this.dispatchState(0);
            this.notificationBuilder.setContentTitle("nga_game.apk");
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200, including a redirect left over after resolveRedirect,
            // counts as failure and no file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                state = 3;
            } else {
                int contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                long written = 0;
                outputStream = new FileOutputStream(this.apkPath);
                int read = 0;
                int chunks = 0;
                while (true) {
                    // A return of -1 marks end of stream, the only exit that yields success.
                    if ((read = inputStream.read(buffer)) == -1) {
                        state = 2;
                        break;
                    }
                    // Checked after each read, so cancellation takes effect within one 4096-byte
                    // chunk.
                    if (isCancelled()) {
                        inputStream.close();
                        state = null;
                        break;
                    }
                    written += read;
                    outputStream.write(buffer, 0, read);
                    // contentLength is -1 when the server omits it, and then no progress is
                    // published.
                    if (contentLength > 0) {
                        // Publishes on chunks 0, 60, 120 and so on, and on the final chunk; with
                        // long math, 2,500,000 of 10,000,000 bytes gives 25.
                        if (chunks % 60 == 0 || written == contentLength) {
                            publishProgress(new Integer[]{(int) (100L * written / contentLength)});
                        }
                    }
                    chunks++;
                }
            }
        } catch (Exception e) {
            // Any exception, including a null or malformed URL from resolveRedirect, becomes
            // failure and is logged with the original URL.
            state = Integer.valueOf(3);
            SdkUtils.logError(e.getMessage());
            StatSender.getInstance().logEvent(EventType.DOWNLOAD_FAIL.getValue(), urls[0], e.getMessage());
        } finally {
            // A close failure is swallowed, so disconnect below still runs.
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

        return state;
    }


    /**
     * Optional second listener for state codes; ApkDownloader sets it to null.
     */
    private ResultReceiver resultReceiver;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Posts through a main-looper Handler because it is called both from the worker thread (state
     * 0) and from onPostExecute; the receiver, if set, gets the same code synchronously on the
     * calling thread.
     */
    private void dispatchState(int state) {
        new Handler(Looper.getMainLooper()).post(new StateRunnable(this, state));
        if (resultReceiver != null) {
            resultReceiver.send(state, new Bundle());
        }
    }

    public static Intent createInstallIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String fileName = file.getName();
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        String type = "apk".equals(extension) ? "application/vnd.android.package-archive" : "*/*";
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
     * @param url 原url
     * @return 跳转后url
     */
    private static String resolveRedirect(String url) {
        // Sends HEAD requests with redirects disabled and follows only 301 and 302 Location
        // headers by hand, stopping at the first other status.
        boolean redirected = true;
        String location = url;
        try {
            do {
                URL target = new URL(location);
                // open connection
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                // stop following browser auto,
                // so we can get redirection Url
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
                // connect
                connection.connect();
                // get redirection Url
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                        || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // A missing Location makes the next new URL throw, which ends the loop with
                    // null as the result.
                    location = connection.getHeaderField("Location");
                    redirected = true;
                } else
                    redirected = false;
                connection.disconnect();
            } while (redirected);

        } catch (IOException ignored) {

        }

        // On an IOException, the last location reached is returned, so the download still starts
        // from there.
        return location;
    }
}
