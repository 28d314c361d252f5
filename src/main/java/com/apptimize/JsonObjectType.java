/*
 * Typed key that parses text as a JSON object; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectType implements TypedKey<JSONObject> {
    @Override
    public JSONObject parse(String text) throws JSONException {
        return new JSONObject(text);
    }
}
