/*
 * Runs work either on the main looper or on a three-thread background pool whose queue hands
 * waiting tasks out by priority, highest first. A PriorityRunnable carries its own priority; any
 * other Runnable counts as TaskPriority.DEFAULT.
 */
package cn.brivovia.library.task;

import android.os.Handler;
import android.os.Looper;

import cn.brivovia.library.task.pool.PriorityRunnable;
import cn.brivovia.library.task.pool.TaskPriority;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * post runs work on the main thread; execute runs it on a background pool, higher priority first.
 */
public final class TaskExecutor {
    /**
     * Core and maximum are both 3, and the priority queue is unbounded, so every task beyond three
     * running ones waits there; priority orders only waiting tasks.
     */
    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(11, new PriorityOrder()), new PoolThreadFactory());

    static {
        // Lets idle threads end after 60 seconds, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
    }

    private TaskExecutor() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    static int priorityOf(Runnable task) {
        return task instanceof PriorityRunnable ? ((PriorityRunnable) task).getPriority() : TaskPriority.DEFAULT;
    }

    private static final class PriorityOrder implements Comparator<Runnable> {
        @Override
        public int compare(Runnable a, Runnable b) {
            // The reversed comparison puts higher priorities at the head, for example NORMAL (1)
            // before DEFAULT (0).
            return priorityOf(b) - priorityOf(a);
        }
    }

    private static final class PoolThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskExecutor");
            thread.setDaemon(true);
            return thread;
        }
    }
}
