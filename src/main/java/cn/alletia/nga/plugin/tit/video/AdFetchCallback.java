/*
 * Handles the result of one video ad fetch. A 200 response whose first seatbid has a first mixer
 * with a non-empty videoUrl is logged as FETCH_SUCCESS. Its raw body then goes onto the shared
 * VideoAdLoader.pendingQueue, and the optional callback runs. A non-200 status, a parse failure,
 * an empty videoUrl or a network error is logged as FETCH_FAIL with policySid. Each failure calls
 * manager.requestAd with retryCount plus one and the same callback.
 */
package cn.alletia.nga.plugin.tit.video;

import android.text.TextUtils;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.dto.NetResponse;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.stat.EventType;

import org.json.JSONObject;

final class AdFetchCallback implements ResponseCallback
{
    private VideoAdLoader manager;
    private String policySid;
    private Runnable callback;
    /**
     * Attempt number this callback was created for; every failure path requests attempt retryCount
     * + 1.
     */
    private int retryCount;

    AdFetchCallback(VideoAdLoader manager, String policySid, Runnable callback, int retryCount)
    {
        this.manager = manager;
        this.policySid = policySid;
        this.callback = callback;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResponse(NetResponse response)
    {
        if (response.getStatusCode() == 200)
        {
            String body = null;
            try
            {
                body = response.getBodyString();
                // Only the first seatbid is read. A missing data object, an empty seatbids array
                // or a non-object element throws into the catch and is retried as a failed fetch.
                JSONObject seatBid = (JSONObject) new JSONObject(body).getJSONObject("data").getJSONArray("seatbids").get(0);
                JSONObject mixer = (JSONObject)seatBid.getJSONArray("mixers").get(0);
                // impId is stored before the videoUrl check, so a body rejected just below still
                // leaves its impId on the shared properties.
                manager.properties.setImpId(seatBid.optString("impId"));
                if(TextUtils.isEmpty(mixer.optString("videoUrl")))
                {
                    throw new IllegalArgumentException("videoUrl is empty");
                }
                StatSender.getInstance().
                        logEvent(EventType.FETCH_SUCCESS.getValue(), (new StringBuilder()).
                                append(AdType.VIDEO.getCode()).
                                append("").
                                toString(), policySid);
                // Caps the queue at five bodies: once it holds five or more, the head entry is
                // removed before the new body is added.
                if(VideoAdLoader.pendingQueue.size() < 5)
                {
                    VideoAdLoader.pendingQueue.offer(body);
                } else
                {
                    VideoAdLoader.pendingQueue.take();
                    VideoAdLoader.pendingQueue.offer(body);
                }
                // Runs only after the body is queued, so the callback can read the new ad from the
                // queue.
                if(callback != null)
                    callback.run();
            }
            catch (final Exception e) {
                StatSender.getInstance().
                        logEvent(EventType.FETCH_FAIL.getValue(), (new StringBuilder()).
                                append(AdType.VIDEO.getCode()).
                                append("").
                                toString(), policySid, e.getMessage());
                manager.requestAd(retryCount + 1, callback);
                SdkUtils.logError(e.getMessage());
            }
        } else
        {
            StatSender.getInstance().
                    logEvent(EventType.FETCH_FAIL.getValue(), (new StringBuilder()).
                            append(AdType.VIDEO.getCode()).
                            append("").
                            toString(), policySid, "response.getStatusCode() != 200");
            manager.requestAd(retryCount + 1, callback);
        }
    }

    @Override
    public final void onError(Exception e)
    {
        StatSender.getInstance().
                logEvent(EventType.FETCH_FAIL.getValue(), (new StringBuilder()).
                        append(AdType.VIDEO.getCode()).
                        append("").
                        toString(), policySid, e.getMessage());
        manager.requestAd(retryCount + 1, callback);
    }

}
