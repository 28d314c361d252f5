/*
 * Holds a fixed seed string; toJson wraps it as the single value of a JSON object, and toString
 * returns it unchanged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A bucketing seed of fixed text. */
class LiteralRule extends Rule {
    private final String value;

    LiteralRule(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    @Override
    Object toJson() throws JSONException {
        return new JSONObject().put("", value);
    }

    @Override
    public String toString() {
        return value;
    }
}
