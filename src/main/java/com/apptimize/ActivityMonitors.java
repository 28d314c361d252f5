/*
 * Registers itself once with the Application and fans each framework lifecycle callback out to the
 * listeners added with addListener, in the order they were added. The listeners live in a
 * CopyOnWriteArrayList, so one can be added while a callback is iterating; the running loop keeps
 * seeing the old list. Events go to an EventSink built on the app's class loader.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The activity monitor of API 14+: the app's own lifecycle callbacks, handed on to the SDK's listeners. */
final class ActivityMonitors implements ActivityListener, Application.ActivityLifecycleCallbacks {
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    private final EventSink sink;

    private ActivityMonitors(Application app) {
        sink = new EventSink(app.getClassLoader());
        app.registerActivityLifecycleCallbacks(this);
    }

    static ActivityListener create(Context context) {
        Context app = context.getApplicationContext();
        // Returns null when the application context is not an Application, so callers must cope
        // with having no monitor.
        return app instanceof Application ? new ActivityMonitors((Application) app) : null;
    }

    @Override
    public void hookActivity(Activity activity) {
        // Replays only the created callback for an activity that already existed, with null saved
        // state. Started and resumed are not replayed.
        onActivityCreated(activity, null);
    }

    @Override
    public void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatchEvent(Event event) {
        sink.dispatch(event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
        for (ActivityLifecycleListener l : listeners) l.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener l : listeners) l.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener l : listeners) l.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener l : listeners) l.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener l : listeners) l.onActivityStopped(activity);
    }

    /**
     * ActivityLifecycleListener has no save-state callback, so this one is not forwarded.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener l : listeners) l.onActivityDestroyed(activity);
    }
}
