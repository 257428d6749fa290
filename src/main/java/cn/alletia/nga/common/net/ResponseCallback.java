/*
 * Receives either the finished response or the exception, on the pool thread.
 */
package cn.alletia.nga.common.net;

import cn.alletia.nga.common.net.dto.NetResponse;

public interface ResponseCallback {
    void onResponse(NetResponse netResponse);

    void onError(Exception exception);
}
