package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A seed of the bucketing digest of a {@link ValueSource}: a literal text, or the user's id ({@link SaltRule}). */
abstract class Rule {
    static Rule fromJson(JSONObject json) {
        String value = json.optString("", null);
        return value == null ? new SaltRule() : new LiteralRule(value);
    }

    abstract Object toJson() throws JSONException;
}
