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

/**
 * Handles the bid reply for platform "2". It stores impId from the first seatbid and slotId from
 * data.target, then loads through the afp factory plugin.
 */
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
                JSONObject jsonObject = new JSONObject(
                        response.getBodyString());
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray seatbids = data.getJSONArray("seatbids");
                // Only the first seatbid is used.
                JSONObject obj = seatbids.getJSONObject(0);

                JSONObject target = data.getJSONObject("target");

                parent.properties.setImpId(obj.optString("impId"));

                parent.properties.setSlotId(target.optString("slotId"));
                AdGenerator obtain = null;
                try {
                    obtain = AdManager.getInstance()
                            .getTracker()
                            .obtain(PluginLoader.afpFactoryImpl);
                    // A null generator ends here without calling the callback.
                    if (null != obtain) {
                        try {
                            // Uses the parent's listener, so the outcome reaches the listener
                            // given to initSdkForAd.
                            TaskExecutor.post(new LoadAdTask(parent.sdk, parent.properties, obtain, parent.callback));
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
            } catch (JSONException e1) {
                onError(e1);
            }
        } else {
            onError(new Exception("response error : " + response.getStatusCode()));
        }
    }

    @Override
    public final void onError(Exception e1) {
        SdkUtils.logError(e1.getMessage());
        if (parent.callback != null) {
            parent.callback.onFailure();
        }
    }
}
