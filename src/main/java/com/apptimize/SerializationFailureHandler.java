package com.apptimize;

import org.json.JSONException;

/** Sent with SERIALIZATION_ERROR: says which stored value failed, and drops its stale copy when run. */
final class SerializationFailureHandler implements Runnable {
    private final VariableStore store;
    private final String key;
    private final JSONException cause;

    SerializationFailureHandler(VariableStore store, VariableStore.VariableBinding<?> binding, JSONException cause) {
        this.store = store;
        this.key = binding.callback.getKey();
        this.cause = cause;
    }

    @Override
    public void run() {
        store.removeKey(key);
    }

    @Override
    public String toString() {
        return key + ": " + cause.getMessage();
    }
}
