package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/** The engine's clock, and the factory of its delayed tasks (which run on one daemon thread). */
class Scheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon(Scheduler.class));

    /** Threads named for their owner that do not keep the app's process alive. */
    static ThreadFactory daemon(final Class<?> owner) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, owner.getSimpleName());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    long now() {
        return System.currentTimeMillis();
    }

    DelayedSaver create(Runnable task) {
        return new DelayedSaver(task, timer);
    }
}
