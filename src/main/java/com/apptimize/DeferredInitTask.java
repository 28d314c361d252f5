package com.apptimize;

class DeferredInitTask extends BaseTask {
    final ExperimentManager manager;

    DeferredInitTask(final ExperimentManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        Executor.post(ExperimentManager.TAG, new TaskFactory(this));
    }
}
