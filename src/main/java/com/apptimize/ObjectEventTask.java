package com.apptimize;

/** An event of a tracked shown object: re-apply its state when shown again, end its view events and forget it when hidden. */
class ObjectEventTask extends BaseTask {
    final ObjectEventListener listener;
    final Object object;
    final int event;
    final ViewTracker entry;

    ObjectEventTask(ObjectEventListener listener, Object object, int event, ViewTracker entry) {
        this.listener = listener;
        this.object = object;
        this.event = event;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (event != ObjectListeners.HIDDEN) {
            entry.refresh(false);
            return;
        }
        entry.stop();
        listener.tracker.onObjectRemoved(object);
        listener.tracker.objectViews.remove(object);
    }
}
