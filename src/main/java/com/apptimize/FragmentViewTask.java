package com.apptimize;

import android.app.Activity;
import android.view.View;

/** A fragment's view was created: when its activity is tracked, so is it, and its views came on screen. */
class FragmentViewTask extends BaseTask {
    final ActivityViewTracker tracker;
    final FragmentKey fragment;
    final View view;

    FragmentViewTask(ActivityViewTracker tracker, FragmentKey fragment, View view) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        Activity activity = tracker.dispatcher.getActivity();
        if (activity == null || fragment.getSource() == null) {
            return;
        }
        tracker.recordVisibility(fragment.getSource(), activity);
        if (tracker.isTrackingActivity(activity)) {
            tracker.attachLayoutListeners(tracker.getFragmentTracker(activity, fragment, view), view);
            tracker.listenerHost.addPendingEvents(tracker.getFragmentViewList(activity, fragment));
        }
    }
}
