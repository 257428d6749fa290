package cn.alletia.nga.common.core;

/**
 * Runs the process init in the background and tells the callback how it went.
 */
final class ProcessInitTask implements Runnable {
    private final InitCallback callback;

    ProcessInitTask(InitCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (AdManager.getInstance().runProcessInit()) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
