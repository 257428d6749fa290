package cn.brivovia.library.task.pool;

/**
 * A pooled task with a priority, run by TaskExecutor.execute.
 */
public abstract class PooledTask extends PriorityRunnable {

    public PooledTask(int priority) {
        super(priority);
    }
}
