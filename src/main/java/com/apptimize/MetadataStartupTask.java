package com.apptimize;

/** The start's wait for the first metadata (MetadataWaitTask), up to the options' timeout. */
final class MetadataStartupTask extends BaseTask {
    final ApptimizeOptions val$options;
    final Throwable val$reason;

    MetadataStartupTask(ApptimizeOptions options, Throwable reason) {
        this.val$options = options;
        this.val$reason = reason;
    }

    @Override
    public void run() {
        new MetadataWaitTask(this, System.currentTimeMillis()).run();
    }
}
