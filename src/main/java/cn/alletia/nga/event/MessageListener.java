/*
 * Receives each Message the EventBus dispatches, on the main thread.
 */
package cn.alletia.nga.event;

import android.os.Message;

public interface MessageListener {
    void handleMessage(Message message);
}
