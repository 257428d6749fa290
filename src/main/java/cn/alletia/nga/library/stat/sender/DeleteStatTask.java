/*
 * Background task that deletes uploaded stat rows from StatRecorder using a where clause built by
 * StatSender.idList, for example "_id in (3,7)". It runs at the priority passed as order.
 */
package cn.alletia.nga.library.stat.sender;

import cn.brivovia.library.task.pool.PriorityRunnable;
import cn.alletia.nga.library.stat.StatRecorder;
import cn.alletia.nga.library.database.InstanceProvider;

final class DeleteStatTask extends PriorityRunnable {
    private String ids;

    DeleteStatTask(StatSender owner, int order, String ids) {
        super(order);
        this.ids = ids;
    }

    @Override
    public final void run() {
        InstanceProvider.obtain(StatRecorder.class).deleteWhere(this.ids);
    }
}
