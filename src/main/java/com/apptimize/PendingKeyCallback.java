package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// Runs the task once every key of a document is loaded; in SILENT mode a failed key stops it.
class PendingKeyCallback implements Completion {
    private final AtomicInteger remaining;
    private final BaseTask task;
    private final ErrorMode mode;
    private final AtomicBoolean failed = new AtomicBoolean();

    PendingKeyCallback(AsyncDispatcher dispatcher, AtomicInteger remaining, BaseTask task, ErrorMode mode) {
        this.remaining = remaining;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onComplete(String key, boolean loaded) {
        if (!loaded) {
            failed.set(true);
        }
        if (remaining.decrementAndGet() == 0 && (!failed.get() || mode == ErrorMode.RUN_ON_ERROR)) {
            task.run();
        }
    }
}
