/*
 * Handles object events for an ActivityViewTracker by posting an ObjectEventTask to its dispatcher
 * and scheduling an update.
 */
package com.apptimize;

class ObjectEventListener implements ObjectEventHandler {

    final ActivityViewTracker tracker;

    private ObjectEventListener(ActivityViewTracker activityViewTracker) {
        this.tracker = activityViewTracker;
    }

    @Override
    public void onObjectEvent(Object obj, int i) {
        ViewTracker entry = tracker.objectViews.get(obj);
        // Objects missing from objectViews are ignored: no task is posted and no update is
        // scheduled.
        if (entry != null) {
            this.tracker.dispatcher.post(new ObjectEventTask(this, obj, i, entry));
            this.tracker.scheduleUpdate();
        }
    }

    ObjectEventListener(ActivityViewTracker activityViewTracker, AccessTag marker) {
        this(activityViewTracker);
    }
}
