package com.apptimize;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;

/** Runs submitted tasks one at a time, in order, on an executor; activeThread is the thread running the current one. */
class SerialExecutor {
    private final ExecutorService executor;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
    private Runnable active;
    volatile Thread activeThread;

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    synchronized void submit(Runnable task) {
        queue.offer(new ThreadDumpCollector(this, task));
        if (active == null) {
            next();
        }
    }

    synchronized void next() {
        active = queue.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
