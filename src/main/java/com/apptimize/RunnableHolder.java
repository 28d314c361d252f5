package com.apptimize;

/** Holds the runnable that a RunnableDelegateTask runs; the holder may swap it before the task runs. */
class RunnableHolder {
    volatile Runnable runnable;

    RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
