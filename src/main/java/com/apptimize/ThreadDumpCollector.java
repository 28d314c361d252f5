package com.apptimize;

/** One queued task of a SerialExecutor: runs it through ThreadTrackingTask, then starts the next one. */
class ThreadDumpCollector implements Runnable {
    final SerialExecutor outer;
    final Runnable runnable;

    ThreadDumpCollector(SerialExecutor outer, Runnable runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            new ThreadTrackingTask(this).run();
        } finally {
            outer.next();
        }
    }
}
