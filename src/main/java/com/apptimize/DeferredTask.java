/*
 * Chains the Lifecycle callbacks by index: each step passes the current item a fresh DeferredTask
 * for the next index, and the run past the last item fires onComplete.
 */
package com.apptimize;

// Lets each pre-loader fetch what new metadata needs (Lifecycle.loadRequest), one after the
// other, then runs the task.
class DeferredTask extends BaseTask {
    final Callbacks<Lifecycle> callbacks;
    final BaseTask onComplete;
    final ExperimentMetaData metaData;
    final int index;

    DeferredTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData) {
        this(callbacks, onComplete, metaData, 0);
    }

    DeferredTask(Callbacks<Lifecycle> callbacks, BaseTask onComplete, ExperimentMetaData metaData, int index) {
        this.callbacks = callbacks;
        this.onComplete = onComplete;
        this.metaData = metaData;
        this.index = index;
    }

    /**
     * Nothing later in the chain runs unless the item runs the task it is given; the new task
     * shares this one's callbacks, onComplete and metadata.
     */
    void step(Lifecycle item) {
        item.loadRequest(metaData, new DeferredTask(callbacks, onComplete, metaData, index + 1));
    }

    @Override
    public void run() {
        // With three items, indexes 0, 1 and 2 each call step, and index 3 runs onComplete if it
        // is set; an empty list runs it at once.
        if (index < callbacks.items.size()) {
            step(callbacks.items.get(index));
        } else if (onComplete != null) {
            onComplete.run();
        }
    }
}
