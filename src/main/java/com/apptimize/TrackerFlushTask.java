package com.apptimize;

/** The views changed (layout): the trackers re-apply the state, and the dashboard gets the new screen. */
class TrackerFlushTask extends BaseTask {
    final ActivityViewTracker tracker;

    TrackerFlushTask(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        for (ViewTracker viewTracker : tracker.getAllTrackers()) {
            viewTracker.refresh(false);
        }
        tracker.flushEvents();
    }
}
