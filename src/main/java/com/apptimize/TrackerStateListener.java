package com.apptimize;

/** Keeps the Tracker's SDK parameters in step with the document applied: one without experiments resets them. */
final class TrackerStateListener implements Lifecycle {
    private final Tracker tracker;

    TrackerStateListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void loadRequest(ExperimentMetaData metaData, BaseTask onReady) {
        onReady.run();
    }

    @Override
    public void resolve(ExperimentMetaData metaData, BaseTask onReady) {
        if (!(metaData instanceof MetadataDocument)) {
            tracker.update(TestConfig.DEFAULTS);
        }
        onReady.run();
    }
}
