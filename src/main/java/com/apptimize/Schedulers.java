package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

// The SDK's shared background threads (daemon threads, so they never keep the app alive).
final class Schedulers {
    private static ThreadFactory named(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // Listener callbacks of StateManager run one at a time, in order.
    static final ExecutorService CALLBACK = Executors.newSingleThreadExecutor(named("apptimize-callback"));
    static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(named("apptimize-background"));
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(named("apptimize-scheduler"));
}
