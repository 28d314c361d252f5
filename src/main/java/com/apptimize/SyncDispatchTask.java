package com.apptimize;

/** Flushes StateManager's pending snapshot (or rolls back on a repeated retry). */
final class SyncDispatchTask extends BaseTask {
    final ExperimentSyncTask task;

    SyncDispatchTask(ExperimentSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.outer.handleRetry();
    }
}
