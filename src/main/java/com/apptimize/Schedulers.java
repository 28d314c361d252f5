package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

// The SDK's shared background threads (daemon threads, so they never keep the app alive).
final class Schedulers {
    // Listener callbacks of StateManager run one at a time, in order.
    static final ExecutorService CALLBACK = Executors.newSingleThreadExecutor(Scheduler.daemon(StateManager.class));
    static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(Scheduler.daemon(Schedulers.class));
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(Scheduler.daemon(Schedulers.class));
}
