package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The left-hand operand of a {@link Condition}: what the condition's value is compared with. */
abstract class Operand {
    protected final Object value;

    Operand(Object value) {
        this.value = value;
    }

    /** The operand's value in the given context, or null if it has none. */
    Object resolve(EvalContext context) {
        return value;
    }

    abstract void writeTo(JSONObject json) throws JSONException;

    /** Whether string comparisons on this operand compare version numbers. */
    boolean compareAsVersion(EvalContext context) {
        return false;
    }

    /** Called when {@link #resolve} gave no value. */
    void reportMissing() {
    }
}
