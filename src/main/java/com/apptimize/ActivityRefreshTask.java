/*
 * Runnable task that, when run, asks the stored listener to refresh the activity captured at
 * construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRefreshTask extends BaseTask {
    @Override
    public void run() {
        outer.refreshActivity(activity);
    }

    ActivityRefreshTask(Listener outer, Activity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    final Listener outer;
    final Activity activity;
}
