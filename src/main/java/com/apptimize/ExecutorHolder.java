package com.apptimize;

import java.util.concurrent.Executor;

/** The executor that ImageCache's network results are handed on with (e.g. the main thread's). */
final class ExecutorHolder {
    private final Executor executor;

    ExecutorHolder(Executor executor) {
        this.executor = executor;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
