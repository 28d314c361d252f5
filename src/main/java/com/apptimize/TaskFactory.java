package com.apptimize;

/** Tells DataStore's state listeners that the state was processed. */
final class TaskFactory extends BaseTask {
    final DeferredInitTask task;

    TaskFactory(DeferredInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (VoidCallback listener : task.manager.stateListeners) {
            listener.onFinished();
        }
    }
}
