package com.apptimize;

import android.app.Activity;

/** With the hook runtime: tells the visual tracker's handlers (the dashboard link) that an activity resumed. */
class ActivityResumeCallback implements ActivityLifecycleListener {
    final ActivityViewTracker tracker;

    ActivityResumeCallback(ActivityViewTracker tracker, AccessTag tag) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }
}
