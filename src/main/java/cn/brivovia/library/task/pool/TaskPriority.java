package cn.brivovia.library.task.pool;

/**
 * Priorities of pooled tasks; a higher value runs first.
 */
public final class TaskPriority {
    public static final int DEFAULT = 0;
    public static final int NORMAL = 1;

    private TaskPriority() {
    }
}
