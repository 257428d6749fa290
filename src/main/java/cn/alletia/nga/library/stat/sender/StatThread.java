/*
 * Background thread that wakes every ten seconds, flushes each registered StatTask, and then asks
 * the tasks to send all records once intervalMs (30 s) has passed since the send time stored in
 * preferences. Keeping that time in preferences lets the interval carry across process restarts.
 * start creates the thread and registers StatSender only when no instance exists yet.
 */
package cn.alletia.nga.library.stat.sender;

import android.content.Context;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.library.prefs.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatThread extends Thread {

    private static StatThread instance;
    private static final List<StatTask> tasks = new ArrayList(2);
    private static boolean running = false;
    private boolean paused;
    private final int intervalMs;
    private int flushEvery;
    private int tickCount = 0;

    private StatThread() {
        this.setName(this.getClass().getSimpleName());
        this.intervalMs = 30000;
        this.flushEvery = 16;
    }

    public static void start(Context context) {
        if (instance == null) {
            instance = new StatThread();
            tasks.add(StatSender.getInstance());
            instance.start();
        }

    }

    @Override
    public final void run() {
        // The running flag makes a second call to run on this class return at once.
        if (!running) {
            running = true;

            while (true) {
                try {
                    // An interrupt during the sleep ends the loop and the thread.
                    sleep(10000L);
                } catch (InterruptedException e) {
                    return;
                }

                try {
                    Iterator it = tasks.iterator();

                    while (it.hasNext()) {
                        StatTask task = (StatTask) it.next();
                        task.flush();
                    }
                } catch (OutOfMemoryError err) {
                    SdkUtils.logError(err.toString());
                }

                if (!this.paused) {
                    long now = System.currentTimeMillis();
                    // Stored by putValue as a Long, and read back with a Long default of 0 so the
                    // getter types match.
                    long lastSentTime = Long.valueOf(String.valueOf(Prefs.getValue(AdManager.getInstance().getAppContext(), "pref_stat_last_sent_time", Long.valueOf(0L))));
                    // Sends when nothing was ever sent, when the interval has elapsed, or when the
                    // stored time is in the future. For example, lastSent=100000 and now=125000
                    // gives no send, because 125000 is not greater than 130000.
                    if (lastSentTime == 0L || lastSentTime + (long) this.intervalMs < now || lastSentTime > now) {
                        // tickCount counts sends and returns to zero at every flushEvery (16)
                        // sends. Both branches send priority 1.
                        if ((++this.tickCount) % this.flushEvery == 0) {
                            this.send(1);
                            this.tickCount = 0;
                        } else {
                            this.send(1);
                        }

                        try {
                            // The new send time is written after all tasks have been asked to
                            // send, even if one of them failed.
                            Prefs.putValue(AdManager.getInstance().getAppContext(), "pref_stat_last_sent_time", System.currentTimeMillis());
                        } catch (Exception e) {
                            // not logged
                        }
                    }
                }
            }
        }
    }

    private void send(int priority) {
        // paused is set for the length of the send, and the finally block clears it even when a
        // task throws.
        this.paused = true;
        try {
            Iterator it = tasks.iterator();

            StatTask task;
            while (it.hasNext()) {
                task = (StatTask) it.next();
                task.send(1);
            }

            return;
        } catch (Exception e) {
            // not logged
        } finally {
            this.paused = false;
        }
    }
}
