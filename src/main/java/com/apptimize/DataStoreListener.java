package com.apptimize;

/** A new applied state: the visual tracker reloads its views' state. */
class DataStoreListener implements VoidCallback {
    final ActivityViewTracker tracker;

    DataStoreListener(ActivityViewTracker tracker, AccessTag tag) {
        this.tracker = tracker;
    }

    @Override
    public void onFinished() {
        tracker.reloadAll();
    }
}
