package com.apptimize;

import android.app.Activity;

/** Follows the app's activities (Apptimize.activityMonitor) and tells its listeners. */
interface ActivityListener {
    void hookActivity(Activity activity);

    void addListener(ActivityLifecycleListener listener);

    void dispatchEvent(Event event);
}
