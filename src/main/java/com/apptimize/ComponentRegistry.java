/*
 * A process-wide singleton over one private SharedPreferences file named after this class.
 * getString and putString read and commit on the caller's thread. submit wraps an Edit in a task
 * that runs on the registered engine's dispatcher, or runs it at once when no engine is registered
 * yet.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key-value store in the app's private storage ({@link #submit} commits before it returns). */
final class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    /**
     * Volatile, so an engine registered on one thread is seen by submit on another.
     */
    private volatile AppAgent engine;

    /** An edit of the store: reads what it needs and writes through the editor. */
    interface Edit {
        void apply(SharedPreferences prefs, SharedPreferences.Editor editor);
    }

    static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    static void register(AppAgent engine) {
        INSTANCE.engine = engine;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(ComponentRegistry.class.getName(), Context.MODE_PRIVATE);
    }

    String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    void submit(Context context, final Edit edit) {
        final SharedPreferences prefs = prefs(context);
        BaseTask task = new BaseTask() {
            @Override
            public void run() {
                // The editor is created when the task runs, not when it is submitted, so the Edit
                // reads the values that earlier tasks committed.
                SharedPreferences.Editor editor = prefs.edit();
                edit.apply(prefs, editor);
                editor.commit();
            }
        };
        // The engine is read once into a local, so the null check and the enqueue see the same
        // value even if register runs in between.
        AppAgent current = engine;
        if (current != null) {
            current.getDispatcher().enqueue(task);
        } else {
            task.run();
        }
    }
}
