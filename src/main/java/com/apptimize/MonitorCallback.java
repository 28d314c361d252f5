package com.apptimize;

/** Shown objects (dialogs, pop-ups) that ViewMonitor sees: tracked while shown, reported and dropped when hidden. */
class MonitorCallback {
    final ActivityViewTracker tracker;

    MonitorCallback(ActivityViewTracker tracker, AccessTag tag) {
        this.tracker = tracker;
    }

    void onObject(Object object, boolean shown) {
        if (shown) {
            tracker.onObjectAttached(object, ViewUtils.getRootViewOf(object), null);
        } else {
            tracker.onObjectDetached(object);
        }
        tracker.configurator.getObjectListeners().fire(object, shown ? ObjectListeners.SHOWN : ObjectListeners.HIDDEN);
    }
}
