package com.apptimize;

/** Holds the runnable that a RunnableDelegateTask runs. */
class RunnableHolder {
    volatile Runnable runnable;

    RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
