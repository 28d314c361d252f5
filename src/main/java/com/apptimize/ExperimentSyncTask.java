/*
 * Hands a sync dispatch task built on itself to the executor under the state manager's tag.
 */
package com.apptimize;

class ExperimentSyncTask extends BaseTask {
    @Override
    public void run() {
        Executor.execute(StateManager.TAG, new SyncDispatchTask(this));
    }

    ExperimentSyncTask(StateManager outer) {
        this.outer = outer;
    }

    final StateManager outer;
}
