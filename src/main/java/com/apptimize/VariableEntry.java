package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One declared dynamic variable in a variables message: its name, type and default value. */
final class VariableEntry extends JSONObject {
    VariableEntry(ChangeListener channel, ApptimizeVar var, String keyName, Object type) throws JSONException {
        put("name", keyName);
        put("type", String.valueOf(type));
        put("default", JSONObject.wrap(VariableAccessor.getDefaultValue(var)));
    }
}
