/*
 * Maps event-bus codes from the video classes to ad-listener calls. Code 2 means completion, 4
 * means close (also logged as a CLOSE stat with policySid), and 5 means a playback error. All
 * other codes are ignored.
 */
package cn.alletia.nga.plugin.tit.video;

import android.os.Message;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.event.MessageListener;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.stat.EventType;

final class VideoMessageHandler implements MessageListener
{
    private VideoAdLoader manager;

    VideoMessageHandler(VideoAdLoader manager)
    {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 2:
            this.manager.properties.getListener().onCompletedAd();
            break;
        case 4:
            this.manager.properties.getListener().onCloseAd();
            StatSender.getInstance().logEvent(EventType.CLOSE.getValue(), (new StringBuilder()).
                    append(AdType.VIDEO.getCode()).
                    append("").
                    toString(), manager.properties.getPolicySid());
            break;
        case 5:
            // The error code comes from arg1 as set by the sender; the message text is fixed.
            this.manager.properties.getListener().onErrorAd(message.arg1, "Play Video Ad Error");
            break;
        default:
            break;
        }
    }

}
