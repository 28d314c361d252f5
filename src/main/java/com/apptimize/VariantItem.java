package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One saved binding of a VariantMetaData, found by its key.
class VariantItem {
    private final String key;
    private final JSONObject json;

    VariantItem(JSONObject json) throws JSONException {
        this.json = json;
        this.key = json.getString(VariantMetaData.KEY_KEY);
    }

    String getKey() {
        return key;
    }

    JSONObject toJson() {
        return json;
    }
}
