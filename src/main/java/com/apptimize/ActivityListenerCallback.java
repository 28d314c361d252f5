/*
 * Forwards the callbacks it overrides to the ActivityViewTracker it was built with;
 * ActivityMonitors calls these for every activity.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Build;

/** The visual tracker's activity callbacks: follow its fragments, attach on resume, views left on stop, forget on destroy. */
class ActivityListenerCallback implements ActivityLifecycleListener {
    final ActivityViewTracker tracker;

    ActivityListenerCallback(ActivityViewTracker tracker, AccessTag tag) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // The framework's fragment lifecycle callbacks exist only from API 26 (O), so older
        // devices skip fragment tracking. true also reports nested fragments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentCallbacks(tracker), true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityAttached(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityDetached(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the activity's entry so the tracker keeps no views of a destroyed activity.
        tracker.activityViews.remove(activity);
    }
}
