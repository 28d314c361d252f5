package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The visual tracker's main-thread scheduler; knows the current activity and tells the handlers when one resumes. */
class DiskStore implements Runnable {
    static final long SCHEDULE_DELAY_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private final Map<DiskStore, Boolean> children = Collections.synchronizedMap(new WeakHashMap<DiskStore, Boolean>());
    private final List<ActivityHandler> handlers = new CopyOnWriteArrayList<ActivityHandler>();
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    /** A scheduler for one node, flushed with this one. */
    DiskStore createChild() {
        DiskStore child = new DiskStore();
        children.put(child, Boolean.TRUE);
        return child;
    }

    void post(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
        handler.post(this);
    }

    /** Runs after the view's next layout pass. */
    void post(View view, Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
        view.post(this);
    }

    /** Runs the task now when on the main thread, else as soon as the main thread can. */
    void postNow(Runnable task) {
        if (StorageLocator.isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    void schedule(ScheduledPost post) {
        handler.postDelayed(post, SCHEDULE_DELAY_MS);
    }

    @Override
    public void run() {
        flush();
    }

    /** Runs what was posted and has not run yet (off the main thread: asks the main thread to). */
    void flush() {
        if (!StorageLocator.isMainThread()) {
            handler.post(this);
            return;
        }
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    void flushAll() {
        List<DiskStore> all;
        synchronized (children) {
            all = new ArrayList<DiskStore>(children.keySet());
        }
        for (DiskStore child : all) {
            child.flush();
        }
        flush();
    }

    void cancel() {
        synchronized (pending) {
            pending.clear();
        }
        handler.removeCallbacks(this);
    }

    void checkThread() {
        if (!StorageLocator.isMainThread()) {
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    void checkActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(String.valueOf(current.get()));
        }
    }

    void registerActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    Activity getActivity() {
        return current.get();
    }

    void addHandler(ActivityHandler activityHandler) {
        handlers.add(activityHandler);
    }

    void notifyResumed(Activity activity) {
        registerActivity(activity);
        for (ActivityHandler h : handlers) {
            h.onActivity(activity);
        }
    }
}
