package com.apptimize;

import android.content.SharedPreferences;

/** Stores the app's user id (or removes it when null) where StorageLocator.loadStoredId reads it. */
final class StringCallback implements ComponentRegistry.Edit {
    private final String value;

    StringCallback(String value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        if (value == null) {
            editor.remove(StorageLocator.strings[6]);
        } else {
            editor.putString(StorageLocator.strings[6], value);
        }
    }
}
