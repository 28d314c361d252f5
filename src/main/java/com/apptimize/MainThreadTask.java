package com.apptimize;

/** Runs a task on the main thread for StorageLocator.runOnMainThread, logging what it throws. */
final class MainThreadTask implements Runnable {
    private final BaseTask task;

    MainThreadTask(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(StorageLocator.tag, task.getClass().getSimpleName(), e);
        }
    }
}
