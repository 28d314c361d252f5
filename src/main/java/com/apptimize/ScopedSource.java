package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A user attribute, by name, as a condition operand. */
class ScopedSource extends Operand {
    /** The app's scope is not needed to look the attribute up; the context holds the attributes. */
    ScopedSource(String reference, AppAgent scope) {
        super(reference);
    }

    @Override
    Object resolve(EvalContext context) {
        Map<String, Object> attributes = context.getSubstitutions();
        return attributes == null ? null : attributes.get(value);
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[79], value);
    }

    @Override
    void reportMissing() {
        Logger.debug(Condition.TAG, String.valueOf(value));
    }
}
