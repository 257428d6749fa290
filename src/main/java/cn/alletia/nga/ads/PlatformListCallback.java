/*
 * Handles the policy reply for one attach. It reads the platform list, stores the first platformId
 * and the whole list on the properties, and branches on that id. Ids 1, 3 and 4 load the ad
 * directly through the generator from the titFactoryImpl plugin, id 2 first posts a bid request
 * answered by SeatBidCallback, and any other id fails. The three fields are package-visible so
 * SeatBidCallback can go on with the same sdk, properties and callback.
 */
package cn.alletia.nga.ads;

import cn.brivovia.library.task.TaskExecutor;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.config.StatTopics;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.common.plugin.PluginLoader;
import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.common.net.dto.NetResponse;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlatformListCallback implements ResponseCallback {
    final AdSdkImpl sdk;
    final NGAProperties properties;
    final InitCallback callback;

    PlatformListCallback(AdSdkImpl sdk, NGAProperties properties,
                         InitCallback listener) {
        this.sdk = sdk;
        this.properties = properties;
        this.callback = listener;
    }

    @Override
    public final void onResponse(NetResponse response) {
        // A non-200 status, a null body, an empty list, or any parse or dispatch exception below,
        // reports onFailure.
        if (response.getStatusCode() == 200) {
            try {
                if (response.getBodyString() != null) {
                    // getJSONObject and getJSONArray throw JSONException when a key is missing,
                    // and the outer catch turns that into onFailure.
                    JSONObject reply = new JSONObject(
                            response.getBodyString());
                    JSONObject data = reply.getJSONObject("data");
                    JSONArray platformList = data.getJSONArray("platformList");
                    if (platformList.length() > 0) {
                        // Only the first entry decides the platform, while the full list is kept
                        // on the properties as a string.
                        JSONObject firstPlatform = platformList.getJSONObject(0);
                        String platformId = firstPlatform.getString("platformId");

                        properties.setPlatformId(platformId);
                        properties.setPlatformList(platformList.toString());

                        // For example, a reply whose first entry has platformId 3 takes the direct
                        // load path, and one with 2 takes the bid path.
                        switch (platformId) {
                            case "1":
                            case "3":
                            case "4":
                                // Insert ads are refused on these platforms; the thrown exception
                                // reaches the outer catch, which logs it and reports onFailure.
                                if (properties instanceof NGAInsertProperties) {
                                    throw new Exception(
                                            "insert ad disabled at this platform [" + platformId + "]");
                                }

                                AdGenerator generator = null;
                                // With this nested catch, a plugin-loading failure reports
                                // onFailure here and does not go through the outer catch.
                                try {
                                    generator = AdManager.getInstance()
                                            .getPluginLoader()
                                            .obtain(PluginLoader.titFactoryImpl);
                                    if (null != generator) {
                                        try {
                                            // The ad is generated on TaskExecutor, and LoadAdTask
                                            // reports onSuccess to the callback after generation.
                                            TaskExecutor.post(new LoadAdTask(sdk, properties, generator, callback));
                                        } catch (Throwable t) {
                                            SdkUtils.logError(t.getMessage());
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    }
                                } catch (Throwable err) {
                                    SdkUtils.logError(err.getMessage());
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                                break;
                            case "2":
                                // A JSONException while filling the params is only logged, and the
                                // bid request is still sent with whatever fields were set.
                                JSONObject queryImpIdParams = new JSONObject();
                                try {
                                    // type carries the resolveAdType code and adNum asks for one
                                    // ad; policySid repeats the id set in AttachInitCallback.
                                    queryImpIdParams.put("type", AdSdkImpl.resolveAdType(properties));
                                    queryImpIdParams.put("adNum", 1);
                                    queryImpIdParams.put("appId",
                                            properties.getAppId());
                                    queryImpIdParams.put("posId",
                                            properties.getPositionId());
                                    queryImpIdParams.put("platformId", platformId);
                                    queryImpIdParams.put("policySid",
                                            properties.getPolicySid());
                                } catch (JSONException e) {
                                    SdkUtils.logError(e.getMessage());
                                }
                                SiriusApi.postJson(StatTopics.bidTopic,
                                        queryImpIdParams, new SeatBidCallback(this));
                                break;
                            default:
                                // Any platformId other than 1 to 4 ends here, and the outer catch
                                // reports it as a failure.
                                throw new Exception("fail to load plugin");
                        }
                    } else {
                        throw new Exception("empty platform list");
                    }
                } else {
                    throw new Exception("empty response");
                }
            } catch (Exception e) {
                SdkUtils.logError("response json fail", e.getMessage());
                if(callback!=null){
                    callback.onFailure();
                }
            }
        } else {
            SdkUtils.logError("response error : " + response.getStatusCode());
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        // Called with an exception in place of a response; it logs the message and reports
        // onFailure like the other failure paths.
        SdkUtils.logError(e.getMessage());
        if (callback != null) {
            callback.onFailure();
        }
    }
}
