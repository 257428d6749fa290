package cn.brivovia.library.task.pool;

/**
 * A task for TaskExecutor.execute that carries its priority.
 */
public abstract class PriorityRunnable implements Runnable {
    private final int priority;

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    public final int getPriority() {
        return priority;
    }
}
