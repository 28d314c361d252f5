/*
 * Typed key that parses text as a JSON array; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayType implements TypedKey<JSONArray> {
    @Override
    public JSONArray parse(String text) throws JSONException {
        return new JSONArray(text);
    }
}
