package com.apptimize;

// Lets each pre-loader fetch what new metadata needs (Lifecycle.loadRequest), one after the
// other, then runs the task.
class DeferredTask extends BaseTask {
    private final Callbacks<Lifecycle> callbacks;
    private final BaseTask onComplete;
    private final ExperimentMetaData metaData;
    private final int index;

    DeferredTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData) {
        this(callbacks, onComplete, metaData, 0);
    }

    private DeferredTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData, int index) {
        this.callbacks = callbacks;
        this.onComplete = onComplete;
        this.metaData = metaData;
        this.index = index;
    }

    @Override
    public void run() {
        if (index < callbacks.items.size()) {
            callbacks.items.get(index).loadRequest(metaData, new DeferredTask(callbacks, onComplete, metaData, index + 1));
        } else if (onComplete != null) {
            onComplete.run();
        }
    }
}
