package com.apptimize;

/** Holds the runnable that its delegate task runs; the holder may swap it before the task runs. */
class RunnableHolder {
    volatile Runnable runnable;

    RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }

    BaseTask task() {
        return new RunnableDelegateTask(this);
    }
}
