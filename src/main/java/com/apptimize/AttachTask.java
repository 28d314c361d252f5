package com.apptimize;

import android.app.Activity;

/** Attaches the current activity's views to the visual tracker (when the activity is tracked); its views came on screen. */
class AttachTask extends BaseTask {
    final ActivityViewTracker tracker;

    AttachTask(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Activity activity = tracker.dispatcher.getActivity();
        if (activity != null && tracker.isTrackingActivity(activity)) {
            tracker.attachLayoutListeners(tracker.getActivityTracker(activity), ViewUtils.getRootView(activity));
            tracker.listenerHost.addPendingEvents(tracker.getActivityViewList(activity));
        }
    }
}
