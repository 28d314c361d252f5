package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Gives the stored install id, creating it (32 hex digits) on the first run. */
final class ResultCallback2 implements ComponentRegistry.Edit {
    private final AtomicReference result;

    ResultCallback2(AtomicReference result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String id = prefs.getString(StorageLocator.strings[16], null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            editor.putString(StorageLocator.strings[16], id);
        }
        result.set(id);
    }
}
