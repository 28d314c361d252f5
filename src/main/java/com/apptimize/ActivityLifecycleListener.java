/*
 * Implementations such as ActivityListenerCallback and ActivityResumeCallback override only the
 * callbacks they need.
 */
package com.apptimize;

import android.app.Activity;

/** Activity lifecycle callbacks of an ActivityListener; each defaults to nothing. */
interface ActivityLifecycleListener {
    default void onActivityCreated(Activity activity) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
