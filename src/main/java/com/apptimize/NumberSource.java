/*
 * Condition operand holding a number as text. resolve parses it into a Double on every call, so
 * "3.5" gives 3.5 and "abc" gives null. writeTo stores the raw text under a key from Condition's
 * string table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A number, given as text, as a condition operand. */
class NumberSource extends Operand {
    NumberSource(String number) {
        super(number);
    }

    @Override
    Object resolve(EvalContext context) {
        try {
            return Double.valueOf((String) value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[75], value);
    }

    @Override
    void reportMissing() {
        Logger.warn(Condition.TAG, String.valueOf(value));
    }
}
