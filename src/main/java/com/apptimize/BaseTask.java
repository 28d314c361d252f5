package com.apptimize;

/**
 * A unit of work that the SDK posts to its executors, handlers and the main thread.
 * The static flags are process-wide switches that the tasks and their callers share.
 */
abstract class BaseTask implements Runnable {
    static volatile boolean flag;
    static volatile boolean enabled;
    static volatile boolean state;
    static volatile boolean active;

    @Override
    public abstract void run();
}
