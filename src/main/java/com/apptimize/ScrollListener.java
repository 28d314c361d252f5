/*
 * Every scroll change in the observed view tree makes the tracker flush its pending events.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ActivityViewTracker tracker;

    ScrollListener(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.flushEvents();
    }
}
