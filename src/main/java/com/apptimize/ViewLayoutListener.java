/*
 * Forwards every global layout pass of a view tree to its ActivityViewTracker, which schedules an
 * update; the listener itself does nothing else.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityViewTracker tracker;

    ViewLayoutListener(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.scheduleUpdate();
    }
}
