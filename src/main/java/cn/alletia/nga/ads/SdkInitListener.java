/*
 * Final listener for an attach. On success it shows an insert ad through the controller already
 * set on insert properties. On failure it sets a retry controller on banner or insert properties
 * and posts the matching error task; other property types get no reaction either way.
 */
package cn.alletia.nga.ads;

import cn.brivovia.library.task.TaskExecutor;
import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;

final class SdkInitListener implements InitCallback {
    final AdSdkImpl sdk;
    final NGAProperties properties;

    SdkInitListener(AdSdkImpl sdk, NGAProperties properties) {
        this.sdk = sdk;
        this.properties = properties;
    }

    @Override
    public final void onSuccess() {
        // Banner success is not handled here; only insert properties that have a controller lead
        // to showAd.
        if (properties instanceof NGAInsertProperties && ((NGAInsertProperties) properties).getController() != null) {
            ((NGAInsertProperties) properties).getController().showAd();
        }
    }

    @Override
    public final void onFailure() {
        if (properties instanceof NGABannerProperties) {
            // The retry controller is set first, so it is there when the error, posted through
            // TaskExecutor, reaches the listener.
            ((NGABannerProperties) properties)
                    .setController(new BannerController(this));
            TaskExecutor.post(new InitErrorTask(this));
        } else if (properties instanceof NGAInsertProperties) {
            ((NGAInsertProperties) properties)
                    .setController(new InsertController(this));
            TaskExecutor.post(new InsertInitErrorTask(this));
        }
    }
}
