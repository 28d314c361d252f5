package com.apptimize;

class ObjectEventListener implements ObjectEventHandler {

    final ActivityViewTracker tracker;

    private ObjectEventListener(ActivityViewTracker activityViewTracker) {
        this.tracker = activityViewTracker;
    }

    @Override
    public void onObjectEvent(Object obj, int i) {
        ObjectViewEntry entry = tracker.objectViews.lookup(obj);
        if (entry != null) {
            this.tracker.dispatcher.post(new ObjectEventTask(this, obj, i, entry));
            this.tracker.eventTracker.scheduleUpdate();
        }
    }

    ObjectEventListener(ActivityViewTracker activityViewTracker, ky marker) {
        this(activityViewTracker);
    }
}
