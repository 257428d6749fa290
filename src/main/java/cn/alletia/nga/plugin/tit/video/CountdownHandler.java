/*
 * Drives the countdown label of VideoAdActivity. Each message 1 recomputes the seconds left in
 * playback and reschedules itself a second later; other message codes do nothing here.
 */
package cn.alletia.nga.plugin.tit.video;

import android.os.Handler;
import android.os.Message;

import cn.alletia.nga.common.SdkUtils;

final class CountdownHandler extends Handler
{
    private VideoAdActivity activity;
    CountdownHandler(VideoAdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            break;
        case 1:
            try
            {
                // Remaining milliseconds are divided by 1000 and rounded to nearest. For example,
                // 30000 - 12400 = 17600 ms gives 17.6, shown as "18s".
                int time = (int)Math.rint((activity.mediaPlayer.getDuration() - activity.mediaPlayer.getCurrentPosition()) / 1000.0F);
                activity.adLabel.setText((new StringBuilder()).
                        append("广告 ").
                        append(time).
                        append("s").
                        toString());
                // Keep ticking once a second until the countdown reaches zero
                if (time > 0)
                {
                    Message next = activity.countdownHandler.obtainMessage(1);
                    activity.countdownHandler.sendMessageDelayed(next, 1000L);
                }
            }
            catch (IllegalStateException e) {
                // When a player call throws IllegalStateException, the tick is only logged and not
                // rescheduled, so the countdown stops.
                SdkUtils.logError("VideoAdActivity", e.getMessage());
            }
            break;
        }
        super.handleMessage(message);
    }
}
