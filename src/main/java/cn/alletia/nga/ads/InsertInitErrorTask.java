/*
 * Posted after an insert setup failure, it reports code 10001 to the insert listener; the cast
 * holds because only insert properties get this task.
 */
package cn.alletia.nga.ads;

import cn.alletia.nga.properties.NGAInsertProperties;

final class InsertInitErrorTask implements Runnable {

    private SdkInitListener initListener;

    InsertInitErrorTask(SdkInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public final void run() {
        ((NGAInsertProperties) initListener.properties).getListener()
                .onErrorAd(10001, "Init SDK Failed");
    }
}
