package com.apptimize;

// Lets each pre-loader take up again what it fetched for the metadata (Lifecycle.resolve), one
// after the other, then runs the task.
class CallbackTask extends BaseTask {
    private final Callbacks<Lifecycle> callbacks;
    private final BaseTask onComplete;
    private final ExperimentMetaData metaData;
    private final int index;

    CallbackTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData) {
        this(callbacks, onComplete, metaData, 0);
    }

    private CallbackTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData, int index) {
        this.callbacks = callbacks;
        this.onComplete = onComplete;
        this.metaData = metaData;
        this.index = index;
    }

    @Override
    public void run() {
        if (index < callbacks.items.size()) {
            callbacks.items.get(index).resolve(metaData, new CallbackTask(callbacks, onComplete, metaData, index + 1));
        } else if (onComplete != null) {
            onComplete.run();
        }
    }
}
