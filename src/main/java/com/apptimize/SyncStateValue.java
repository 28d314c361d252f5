/*
 * Loads and saves a SyncManager's Config under the "syncState" key: setValue parses stored JSON
 * into a Config and swaps it in under the owner's lock, and getValueToSerialize turns the owner's
 * current state back into JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the metric state of a {@link SyncManager} (its {@link Config}) in storage. */
class SyncStateValue extends ValueCallback<JSONObject> {
    private final SyncManager owner;
    private final AppAgent context;

    SyncStateValue(SyncManager owner, AppAgent context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public String getKey() {
        return "syncState";
    }

    @Override
    public void setValue(JSONObject value) {
        // When nothing was stored, the owner keeps its current state.
        if (value == null) {
            return;
        }
        try {
            // Parsing happens outside the lock, so a failed parse never replaces the state and is
            // only logged.
            Config state = Config.fromJson(value, context);
            synchronized (owner) {
                owner.state = state;
            }
        } catch (JSONException e) {
            Logger.error(SyncManager.TAG, getKey(), e);
        }
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public Object getValueToSerialize() throws JSONException {
        return owner.getState().toJson();
    }
}
