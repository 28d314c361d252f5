package com.apptimize;

/** Scheduled on the SDK's main-thread queue by the watchdog: proves the queue runs by bumping the thread's counter. */
class ScheduledPingTask extends BaseTask {
    final RefreshThread thread;

    ScheduledPingTask(RefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        RefreshThread.setLastSeenCounter(thread, RefreshThread.getLastSeenCounter(thread) + 1);
    }
}
