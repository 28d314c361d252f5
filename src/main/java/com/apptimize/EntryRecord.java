package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One saved binding: the key it is saved under, the experiment that set it and its value.
class EntryRecord {
    final String key;
    final Experiment meta;
    final StoredValue value;

    private EntryRecord(String key, Experiment meta, StoredValue value) {
        this.key = key;
        this.meta = meta;
        this.value = value;
    }

    static EntryRecord parse(JSONObject json) throws JSONException {
        TargetedValue value = TargetedValue.fromJson(json.getJSONObject("value"), null);
        if (!(value instanceof StoredValue)) {
            throw new JSONException("binding without a named value");
        }
        return new EntryRecord(json.getString("key"), Experiment.fromJson(json.getJSONObject("experiment"), null), (StoredValue) value);
    }
}
