/*
 * Receives one result, passed as an SdkUtils object, through onResult.
 */
package cn.alletia.nga.common.callback;

import cn.alletia.nga.common.SdkUtils;

public interface ResultCallback {
    void onResult(SdkUtils result);
}
