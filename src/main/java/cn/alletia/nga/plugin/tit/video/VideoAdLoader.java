package cn.alletia.nga.plugin.tit.video;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.config.StatTopics;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.event.EventBus;
import cn.alletia.nga.event.MessageListener;
import cn.alletia.nga.properties.NGAVideoProperties;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads video ads for one set of properties. Fetched responses go to the static pending queue,
 * which every loader shares.
 */
public final class VideoAdLoader
{
    /** A fetch is tried this many times before the listener gets an error. */
    private static final int MAX_TRIES = 3;

    static final BlockingQueue<String> pendingQueue = new ArrayBlockingQueue<String>(5);

    NGAVideoProperties properties;
    MessageListener eventListener;

    public void init(NGAVideoProperties properties)
    {
        this.properties = properties;
        eventListener = new VideoMessageHandler(this);
        EventBus.getInstance().register(eventListener);
        properties.setController(new VideoAdController(this));
    }

    static boolean hasPendingAd()
    {
        return !pendingQueue.isEmpty();
    }

    void requestAd(int retryCount, Runnable callback)
    {
        if (retryCount >= MAX_TRIES)
        {
            properties.getListener().onErrorAd(13001, "No Video Ad Data");
            return;
        }
        // Asks for one video ad for this position, carrying the policySid set on attach.
        JSONObject params = new JSONObject();
        try
        {
            params.put("type", AdType.VIDEO.getCode());
            params.put("adNum", 1);
            params.put("appId", properties.getAppId());
            params.put("posId", properties.getPositionId());
            params.put("platformId", properties.getPlatformId());
            params.put("policySid", properties.getPolicySid());
        }
        catch (JSONException e)
        {
            SdkUtils.logError(e.getMessage());
        }
        SiriusApi.postJson(StatTopics.bidTopic, params,
                new AdFetchCallback(this, properties.getPolicySid(), callback, retryCount));
    }
}
