package com.apptimize;

/** Registered on the dashboard link (ChangeListener): on its handle, the trackers reload, so the link sees the current state. */
class ChangeCallback implements ResultCallback {
    final ActivityViewTracker tracker;

    ChangeCallback(ActivityViewTracker tracker, AccessTag tag) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(CallbackResult result) {
        tracker.reloadAll();
    }
}
