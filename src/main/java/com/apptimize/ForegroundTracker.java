/*
 * Counts started activities: the step from zero to one calls onForeground with the starting
 * activity, and the step from one to zero calls onBackground. The counter changes under this
 * object's lock, but the listeners are called after the lock is released; the copy-on-write list
 * lets addListener run during such a call.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Foreground/background state of the app from its started activities; tells its ForegroundListeners of each change. */
class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();
    private int started;

    ForegroundTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    /** True while the app is in the background (no started activity). */
    synchronized boolean isInBackground() {
        return started == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            // The post-increment tests the old value, so only the first started activity (0 to 1)
            // reaches the listeners.
            if (started++ > 0) {
                return;
            }
        }
        for (ForegroundListener listener : listeners) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            // A stop that arrives while the count is already zero is ignored, which keeps the
            // count from going negative.
            if (started == 0 || --started > 0) {
                return;
            }
        }
        for (ForegroundListener listener : listeners) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
