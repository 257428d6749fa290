/*
 * Base for periodic stat workers run by StatThread: flush persists buffered data, and send uploads
 * stored records.
 */
package cn.alletia.nga.library.stat.sender;

import android.content.Context;

public abstract class StatTask {
    StatTask(Context context) {
    }

    protected abstract void flush();

    protected abstract void send(int priority);

}
