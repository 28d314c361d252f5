package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task once after a delay; requests made while a run is pending join it. */
final class DelayedSaver {
    final Object lock = new Object();
    final Runnable task;
    /** True when no run is pending (set again just before the task runs). */
    boolean triggered = true;
    private final ScheduledExecutorService timer;

    DelayedSaver(Runnable task, ScheduledExecutorService timer) {
        this.task = task;
        this.timer = timer;
    }

    void schedule(long delayMs) {
        synchronized (lock) {
            if (!triggered) {
                return;
            }
            triggered = false;
        }
        timer.schedule(new MarkAndRunTask(this), delayMs, TimeUnit.MILLISECONDS);
    }
}
