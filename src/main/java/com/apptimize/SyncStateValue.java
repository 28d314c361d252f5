package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the metric state of a {@link bz} (its {@link Config}) in storage. */
class SyncStateValue extends ValueCallback<JSONObject> {
    private final bz owner;
    private final AppAgent context;

    SyncStateValue(bz owner, AppAgent context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public String getKey() {
        return "syncState";
    }

    @Override
    public void setValue(JSONObject value) {
        if (value == null) {
            return;
        }
        try {
            Config state = Config.fromJson(value, context);
            synchronized (owner) {
                owner.d = state;
            }
        } catch (JSONException e) {
            Logger.error(bz.f, getKey(), e);
        }
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public Object getValueToSerialize() throws JSONException {
        return owner.h().toJson();
    }
}
