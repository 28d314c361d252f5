package com.apptimize;

/** The start's first step: runs InitTask (engine attach, activity monitor, lifecycle, view tracker) on the main thread. */
final class InitStartupTask extends BaseTask {
    final SdkTaskHost owner;
    final boolean enableQALogs;

    InitStartupTask(SdkTaskHost owner, boolean enableQALogs) {
        this.owner = owner;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        MainThread.runSync(new InitTask(this, enableQALogs));
    }
}
