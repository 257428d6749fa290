/*
 * Handles the bid reply for platform id 2. It takes impId from the first seat bid and slotId from
 * the target object, stores both on the shared properties, and then loads the ad on TaskExecutor
 * through the generator from the afpFactoryImpl plugin. It reads sdk, properties and callback from
 * the PlatformListCallback that created it, and every failure path shown here ends in that
 * callback's onFailure.
 */
package cn.alletia.nga.ads;

import cn.brivovia.library.task.TaskExecutor;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.plugin.PluginLoader;
import cn.alletia.nga.common.api.AdGenerator;
import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.dto.NetResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SeatBidCallback implements ResponseCallback {
    private PlatformListCallback parent;

    SeatBidCallback(PlatformListCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(NetResponse response) {
        // Only a 200 reply proceeds. Other statuses, JSON errors and onError report onFailure.
        if (response.getStatusCode() == 200) {
            try {
                JSONObject reply = new JSONObject(
                        response.getBodyString());
                JSONObject data = reply.getJSONObject("data");
                JSONArray seatbids = data.getJSONArray("seatbids");
                // An empty seatbids array makes getJSONObject(0) throw JSONException, which is
                // routed to onError.
                JSONObject seatbid = seatbids.getJSONObject(0);

                JSONObject target = data.getJSONObject("target");

                // optString does not throw when impId or slotId is absent, so a missing id is
                // stored instead of being reported as an error.
                parent.properties.setImpId(seatbid.optString("impId"));

                parent.properties.setSlotId(target.optString("slotId"));
                AdGenerator generator = null;
                try {
                    generator = AdManager.getInstance()
                            .getPluginLoader()
                            .obtain(PluginLoader.afpFactoryImpl);
                    if (null != generator) {
                        try {
                            // LoadAdTask runs the generator and then reports onSuccess to the
                            // original callback.
                            TaskExecutor.post(new LoadAdTask(parent.sdk, parent.properties, generator, parent.callback));
                        } catch (Throwable t) {
                            SdkUtils.logError(t.getMessage());
                            if (parent.callback != null) {
                                parent.callback.onFailure();
                            }
                        }
                    }
                } catch (Throwable err) {
                    SdkUtils.logError(err.getMessage());
                    if (parent.callback != null) {
                        parent.callback.onFailure();
                    }
                }
            } catch (JSONException e) {
                // Parsing errors share onError, so they log and report onFailure just like a bad
                // status.
                onError(e);
            }
        } else {
            onError(new Exception("response error : " + response.getStatusCode()));
        }
    }

    @Override
    public final void onError(Exception e) {
        SdkUtils.logError(e.getMessage());
        if (parent.callback != null) {
            parent.callback.onFailure();
        }
    }
}
