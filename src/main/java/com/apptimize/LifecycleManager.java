/*
 * Counts started activities to detect entering and leaving the foreground, posting FOREGROUND and
 * BACKGROUND events named by the activity class; each return to the foreground after the first
 * refreshes the config when the runtime is enabled.
 */
package com.apptimize;

import android.app.Activity;

/** Follows the app's activities through the activity monitor; a return to the foreground refreshes the metadata. */
final class LifecycleManager implements ActivityLifecycleListener {
    private final AppAgent core;
    private final ConfigSource runtime;
    private int started;
    /**
     * False until the first foreground entry, so the launch itself never triggers a refresh.
     */
    private boolean returning;

    LifecycleManager(ActivityListener monitor, AppAgent core, ConfigSource runtime) {
        this.core = core;
        this.runtime = runtime;
        monitor.addListener(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            // Only the 0-to-1 step goes on: a second activity starting raises started to 2 and
            // returns.
            if (started++ > 0) {
                return;
            }
        }
        core.getEventQueue().post(CoreEvent.FOREGROUND, activity.getClass().getName());
        boolean refresh = returning;
        returning = true;
        if (refresh && runtime.isEnabled()) {
            runtime.refresh();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            // The zero check keeps an extra stop from driving the count negative, and only the
            // 1-to-0 step posts BACKGROUND.
            if (started == 0 || --started > 0) {
                return;
            }
        }
        core.getEventQueue().post(CoreEvent.BACKGROUND, activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
