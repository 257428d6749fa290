/*
 * Callback that does nothing on success or failure; init passes it because no result is reported
 * back to the caller.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.common.core.InitCallback;

final class NoopCallback implements InitCallback {
    NoopCallback(AdSdkImpl sdk) {

    }

    @Override
    public final void onSuccess() {
        // empty
    }

    @Override
    public final void onFailure() {
        // empty
    }
}
