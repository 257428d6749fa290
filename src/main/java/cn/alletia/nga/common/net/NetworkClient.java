/*
 * Asynchronous HTTP contract in two styles: submit returns a Future at a chosen Priority, while
 * send reports to a callback. Lower Priority values run first.
 */
package cn.alletia.nga.common.net;

import cn.alletia.nga.common.net.dto.NetRequest;
import cn.alletia.nga.common.net.dto.NetResponse;

import java.util.concurrent.Future;

public interface NetworkClient {

    enum Priority {
        High(1),
        Mid(2),
        Low(3);

        private int value;

        public final int getValue() {
            return value;
        }

        Priority(int value) {
            this.value = value;
        }
    }

    Future<NetResponse> submit(NetRequest request, Priority priority);

    void send(NetRequest request, ResponseCallback responseCallback);
}
