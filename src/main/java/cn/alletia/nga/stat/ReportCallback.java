/*
 * Handles the server's reply to one stat post made by StatReporter, holding the event type and the
 * JSON payload that was sent. A status of 200 and any other status take separate branches in
 * onResponse. Transport failures arrive in onError with the payload still at hand.
 */
package cn.alletia.nga.stat;

import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.dto.NetResponse;

import org.json.JSONObject;

final class ReportCallback implements ResponseCallback {

    private String eventType;
    private JSONObject data;

    ReportCallback(StatReporter reporter, String eventType, JSONObject data) {
        this.eventType = eventType;
        this.data = data;
    }

    @Override
    public final void onResponse(NetResponse response) {
        if (response.getStatusCode() == 200) {
            (new String[1])[0] = "" + eventType + "]" + data.toString();
        } else {
            (new String[1])[0] = "" + eventType + "]" + data.toString();
        }
    }

    @Override
    public final void onError(Exception e) {
        (new String[1])[0] = "" + data.toString();
    }
}
