/*
 * Completes an insert retry: once setup succeeds it calls showAd on the controller the insert
 * properties hold at that moment, skipping the call when none is set; a failure is ignored.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.common.core.InitCallback;
import cn.alletia.nga.properties.NGAInsertProperties;

final class InsertShowCallback implements InitCallback {
    private InsertController controller;

    InsertShowCallback(InsertController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess() {
        if (((NGAInsertProperties) controller.initListener.properties)
                .getController() != null) {
            ((NGAInsertProperties) controller.initListener.properties)
                    .getController().showAd();
        }
    }

    @Override
    public final void onFailure() {
        // empty
    }
}
