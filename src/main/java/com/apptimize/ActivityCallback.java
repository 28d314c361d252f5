/*
 * Passes each activity it receives to Listener.refreshActivity, along with the outer object held
 * by its owning ListenerCallbacks.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallback extends ActivityHandler {
    final ListenerCallbacks owner;

    ActivityCallback(ListenerCallbacks callbacks) {
        this.owner = callbacks;
    }

    @Override
    public void onActivity(Activity activity) {
        Listener.refreshActivity(this.owner.outer, activity);
    }
}
