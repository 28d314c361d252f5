package com.apptimize;

/** Posted to the main Looper by the watchdog: proves the Looper runs by bumping the thread's version. */
class HandlerPingTask extends BaseTask {
    final RefreshThread thread;

    HandlerPingTask(RefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        RefreshThread.setLastSeenVersion(thread, RefreshThread.getLastSeenVersion(thread) + 1);
    }
}
