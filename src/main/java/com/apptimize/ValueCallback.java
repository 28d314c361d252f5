package com.apptimize;

import org.json.JSONException;

/** A value that VariableStore keeps under a key: loaded into it at start, saved from it later. */
abstract class ValueCallback<T> {
    public abstract String getKey();

    /** Takes the loaded value (null when nothing was stored). */
    public abstract void setValue(T value);

    /** Whether the stored copy is to be removed at the next save. */
    public abstract boolean shouldRemove();

    /** The value to store (null removes it). */
    public abstract Object getValueToSerialize() throws JSONException;
}
