/*
 * Attribute that writes one string key from its spec into JSON; create() starts a spec with the
 * default key from Constants.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attribute that writes a single string value.
 */
class KeyedJsonRecord extends AttributeBase {

    private final String key;

    public static KeyedRecordSpec<?> create() {
        return new KeyedRecordSpecImpl(Constants.DEFAULT_KEY);
    }

    protected KeyedJsonRecord(KeyedRecordSpec<?> spec) {
        super(spec);
        // The key is copied from the spec at construction and never changes.
        this.key = spec.key;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("", key);
    }
}
