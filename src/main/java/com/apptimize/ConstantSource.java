package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A string constant as a condition operand. */
class ConstantSource extends Operand {
    ConstantSource(String literal) {
        super(literal);
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[81], value);
    }
}
