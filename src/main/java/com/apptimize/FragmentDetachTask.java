package com.apptimize;

/** A fragment's view went: the fragment is no longer tracked. */
class FragmentDetachTask extends BaseTask {
    final ActivityViewTracker tracker;
    final FragmentKey fragment;

    FragmentDetachTask(ActivityViewTracker tracker, FragmentKey fragment) {
        this.tracker = tracker;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        tracker.fragmentViews.remove(fragment);
    }
}
