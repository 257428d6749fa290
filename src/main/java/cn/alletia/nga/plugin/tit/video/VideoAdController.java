/*
 * Video ad controller built on VideoAdLoader. preloadAd and showAd both start a fetch at attempt
 * 0; the first then notifies the listener, the second shows the ad. showCacheAd reads the head of
 * the shared pendingQueue without consuming it and copies platformId and impId into the loader's
 * properties. It then reports an IMP action and starts VideoAdActivity, with the raw body and ids
 * in the intent extras. destroyAd unregisters the loader's event listener and empties the queue,
 * so a later showCacheAd reports error 13001.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.event.EventBus;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoAdController implements NGAVideoController
{
    final VideoAdLoader manager;

    VideoAdController(VideoAdLoader manager)
    {
        this.manager = manager;
    }

    @Override
    public final void preloadAd()
    {
        manager.requestAd(0, new PreloadRunnable(this));
    }

    @Override
    public final boolean hasCacheAd()
    {
        return VideoAdLoader.hasPendingAd();
    }

    @Override
    public final void showCacheAd()
    {
        // With no queued body, the listener gets error 13001 and no activity starts.
        if(VideoAdLoader.pendingQueue.isEmpty())
        {
            this.manager.properties.getListener().onErrorAd(13001, "No Video Ad Data");
        } else
        {
            String content = null;
            JSONObject response = null;
            try
            {
                // Take followed by offer moves the head to the tail instead of removing it. A
                // queued ad therefore stays available, and repeated calls rotate through the
                // queue.
                content = VideoAdLoader.pendingQueue.take();
                VideoAdLoader.pendingQueue.offer(content);
                response = new JSONObject(content);
            }
            catch(Exception e)
            {
                SdkUtils.logError(e.toString());
            }
            // A null or empty content shows nothing and reports no error.
            if(!TextUtils.isEmpty(content))
            {
                JSONObject data = null;
                try
                {
                    data = response.getJSONObject("data");
                    JSONObject seatBid = (JSONObject)data.getJSONArray("seatbids").get(0);
                    manager.properties.setPlatformId(data.getJSONObject("target").optString("platformId"));
                    manager.properties.setImpId(seatBid.optString("impId"));
                }
                catch(JSONException e)
                {
                    // A response without data, seatbids or target sets impId to "0". platformId is
                    // set only after data, the first seatbid and target have all been read, so it
                    // keeps its old value in each of these cases.
                    manager.properties.setImpId("0");
                }
                Context ctx = manager.properties.getActivity();
                Bundle bundle = new Bundle();
                // The activity receives the whole response body, plus ids read from properties
                // after the updates above.
                bundle.putString("content", content);
                bundle.putString("appId", manager.properties.getAppId());
                bundle.putString("positionId", manager.properties.getPositionId());
                bundle.putString("platformId", manager.properties.getPlatformId());
                bundle.putString("platformList", manager.properties.getPlatformList());
                bundle.putString("policySid", manager.properties.getPolicySid());
                // The impression is reported before the activity is started.
                StatReporter.getInstance().reportEvent(manager.properties, ActionType.IMP.getValue());
                Intent intent = new Intent(ctx, VideoAdActivity.class);
                intent.putExtras(bundle);
                ctx.startActivity(intent);
            }
        }
    }

    @Override
    public final void showAd()
    {
        manager.requestAd(0, new ShowCacheAdRunnable(this));
    }

    @Override
    public final void closeAd()
    {
        // Closing is not supported for video ads, so this does nothing.
    }

    @Override
    public final void destroyAd()
    {
        EventBus.getInstance().unregister(manager.eventListener);
        VideoAdLoader.pendingQueue.clear();
    }
}
