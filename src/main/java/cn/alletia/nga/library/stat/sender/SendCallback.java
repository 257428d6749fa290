/*
 * Handles the server's reply to a stats upload. On HTTP 200 it schedules deletion of the uploaded
 * rows named in idList, so rows are removed only after the server accepted them. Other statuses
 * leave the rows for a later send. Errors are only logged.
 */
package cn.alletia.nga.library.stat.sender;

import android.text.TextUtils;

import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.pool.TaskPriority;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.net.ResponseCallback;
import cn.alletia.nga.common.net.dto.NetResponse;

final class SendCallback implements ResponseCallback {

    private StatSender owner;
    private String idList;

    SendCallback(StatSender sender, String idList) {
        this.owner = sender;
        this.idList = idList;
    }

    @Override
    public final void onResponse(NetResponse response) {
        int statusCode = response.getStatusCode();
        if (statusCode == 200) {
            if (!TextUtils.isEmpty(idList)) {
                TaskExecutor.execute(new DeleteStatTask(owner, TaskPriority.NORMAL, idList));
            }
        }

        // Called for every response, whatever its status code.
        response.cancel();

    }

    @Override
    public final void onError(Exception e) {
        SdkUtils.logError(e.getMessage());
    }
}
