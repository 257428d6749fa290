/*
 * When playback finishes, clears the activity's root layout and shows the end page via
 * postEndPage. It then posts message 2, which VideoMessageHandler turns into onCompletedAd.
 */
package cn.alletia.nga.plugin.tit.video;

import cn.alletia.nga.event.EventBus;

import com.UCMobile.Apollo.SmartMediaPlayer;

final class VideoCompletionListener implements SmartMediaPlayer.OnCompletionListener
{

    private VideoAdActivity activity;

    VideoCompletionListener(VideoAdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(SmartMediaPlayer player)
    {
        activity.rootLayout.removeAllViews();
        VideoAdActivity.postEndPage(activity);
        EventBus.getInstance().sendMessage(2);
    }
}
