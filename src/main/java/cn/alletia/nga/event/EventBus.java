/*
 * Keeps listeners in a copy-on-write list, so register and unregister can run on any thread while
 * a dispatch iterates its own snapshot. Each sendMessage posts the code through a Handler bound to
 * the main looper, and the Dispatcher then calls every listener in registration order.
 */
package cn.alletia.nga.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands message codes to every registered listener, on the main thread.
 */
public final class EventBus {
    private static final EventBus instance = new EventBus();
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(MessageListener listener) {
        listeners.add(listener);
    }

    public void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(int what) {
        sendMessage(what, 0);
    }

    public void sendMessage(int what, int arg1) {
        // arg2 is always 0; listeners read the extra value from arg1, which is 0 for the
        // one-argument sendMessage.
        new Handler(Looper.getMainLooper(), new Dispatcher()).obtainMessage(what, arg1, 0).sendToTarget();
    }

    private final class Dispatcher implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            for (MessageListener listener : listeners) {
                listener.handleMessage(message);
            }
            return true;
        }
    }
}
