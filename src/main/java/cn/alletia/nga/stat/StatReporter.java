/*
 * Posts one stat event per call to the StatTopics.statTopic endpoint through SiriusApi. The
 * payload carries the position, app, impression, platform and policy ids from the given properties
 * along with the event type. ReportCallback receives the outcome of each post.
 */
package cn.alletia.nga.stat;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.config.StatTopics;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.properties.NGAProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send stats.
 */
public final class StatReporter {

    private static StatReporter instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }

        return instance;
    }

    /**
     * If a put throws, the error is logged and the post still goes out with the fields added
     * before the failure.
     */
    public final <T extends NGAProperties> void reportEvent(T properties, String eventType) {
        JSONObject data = new JSONObject();
        try {
            data.put("posId", properties.getPositionId());
            data.put("appId", properties.getAppId());
            data.put("", properties.getImpId());
            data.put("platformId", properties.getPlatformId());
            data.put("statType", eventType);
            data.put("policySid", properties.getPolicySid());

        } catch (JSONException ex) {
            SdkUtils.logError(ex.getMessage());
        }

        SiriusApi.postJson(StatTopics.statTopic, data, new ReportCallback(this, eventType, data));
    }
}
