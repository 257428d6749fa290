/*
 * Runnable that calls createWebView on the held VideoAdActivity when it runs.
 */
package cn.alletia.nga.plugin.tit.video;

final class VideoActivityRunnable implements Runnable
{
    private VideoAdActivity activity;

    VideoActivityRunnable(VideoAdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.createWebView();
    }
}
