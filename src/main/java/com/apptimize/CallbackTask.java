package com.apptimize;

// Lets each pre-loader take up again what it fetched for the metadata (Lifecycle.resolve), one
// after the other, then runs the task.
class CallbackTask extends DeferredTask {
    CallbackTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData) {
        this(callbacks, onComplete, metaData, 0);
    }

    private CallbackTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData, int index) {
        super(callbacks, onComplete, metaData, index);
    }

    @Override
    void step(Lifecycle item) {
        item.resolve(metaData, new CallbackTask(callbacks, onComplete, metaData, index + 1));
    }
}
