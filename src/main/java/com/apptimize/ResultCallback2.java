package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Gives the stored install id (a UUID in its own string form), created on the first run and kept under this class's own key. */
final class ResultCallback2 implements ComponentRegistry.Edit {
    private static final String KEY = ResultCallback2.class.getName();
    private final AtomicReference result;

    ResultCallback2(AtomicReference result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(KEY, id);
        }
        result.set(id);
    }
}
