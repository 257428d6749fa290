/*
 * Adapts a network ResponseCallback to an SdkUtils.Callback. A response is passed on as a
 * two-element array of body string and status code. Any exception thrown while reading the
 * response or inside onSuccess goes to onFailure instead. A null callback turns both events into
 * no-ops.
 */
package cn.alletia.nga.common;

import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.dto.NetResponse;

final class CallbackAdapter implements ResponseCallback {

    private SdkUtils.Callback callback;

    CallbackAdapter(SdkUtils.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(NetResponse response) {
        if (callback != null) {
            try {
                callback.onSuccess(new Object[] {response.getBodyString(), response.getStatusCode()});
            } catch (Exception ex) {
                callback.onFailure(ex);
            }
        }
    }

    @Override
    public final void onError(Exception exception) {
        if (callback != null) {
            callback.onFailure(exception);
        }
    }
}
