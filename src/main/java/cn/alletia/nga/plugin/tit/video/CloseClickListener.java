/*
 * Close button handler: finishes the ad activity, then posts message 4, which VideoMessageHandler
 * turns into onCloseAd and a CLOSE stat event.
 */
package cn.alletia.nga.plugin.tit.video;

import android.view.View;

import cn.alletia.nga.event.EventBus;

final class CloseClickListener implements android.view.View.OnClickListener
{
    private VideoAdActivity activity;

    CloseClickListener(VideoAdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
        EventBus.getInstance().sendMessage(4);
    }
}
