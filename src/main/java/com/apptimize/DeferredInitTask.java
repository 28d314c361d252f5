/*
 * Does no work of its own: running it posts a TaskFactory that wraps this task to the executor
 * under the data store's tag.
 */
package com.apptimize;

class DeferredInitTask extends BaseTask {
    final DataStore manager;

    DeferredInitTask(final DataStore m) {
        this.manager = m;
    }

    @Override
    public void run() {
        Executor.post(DataStore.TAG, new TaskFactory(this));
    }
}
