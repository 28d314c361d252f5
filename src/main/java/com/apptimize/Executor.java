package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's internal callbacks under a log tag: now ({@link #execute}) or in order on a background thread ({@link #post}). */
final class Executor {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(Scheduler.daemon(Executor.class));

    private Executor() {
    }

    static void execute(String tag, BaseTask task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(tag, task.getClass().getSimpleName(), e);
        }
    }

    static void post(final String tag, final BaseTask task) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                execute(tag, task);
            }
        });
    }
}
