package com.apptimize;

/** The start's wait for the first metadata (MetadataWaitTask), up to the options' timeout. */
final class MetadataStartupTask extends BaseTask {
    final ApptimizeOptions options;
    final Throwable reason;

    MetadataStartupTask(ApptimizeOptions options, Throwable reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        new MetadataWaitTask(this, System.currentTimeMillis()).run();
    }
}
