/*
 * Handles the result of core setup for one attach. On success it gives the properties a fresh
 * policy session id, logs an attach stat event and posts a policy request whose reply goes to
 * PlatformListCallback. On failure it logs and forwards onFailure to the wrapped callback.
 */
package cn.alletia.nga.ads;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.config.StatTopics;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.EventType;

final class AttachInitCallback implements InitCallback {
    private AdSdkImpl sdk;
    private NGAProperties properties;
    private InitCallback callback;

    AttachInitCallback(AdSdkImpl sdk, NGAProperties properties,
                       InitCallback listener) {
        this.sdk = sdk;
        this.properties = properties;
        this.callback = listener;
    }

    @Override
    public final void onSuccess() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", properties.getAppId());
            json.put("posId", properties.getPositionId());
            // A new random id is made on each success and stored on the properties, so the later
            // bid request sends the same policySid.
            properties.setPolicySid(UUID.randomUUID().toString());
            json.put("policySid", properties.getPolicySid());
            StatSender.getInstance().logEvent(
                    EventType.ATTACH.getValue(), AdSdkImpl.resolveAdType(properties) + "",
                    properties.getPolicySid());
        } catch (JSONException e) {
            SdkUtils.logError(e.getMessage());
        }
        // This runs even if building the JSON threw, and then the request carries only the fields
        // put before the exception.
        SiriusApi.postJson(StatTopics.policyTopic, json, new PlatformListCallback(sdk, properties, callback));
    }

    @Override
    public final void onFailure() {
        SdkUtils.logError("Fail to init SdkManager");
        if (callback != null) {
            callback.onFailure();
        }
    }
}
