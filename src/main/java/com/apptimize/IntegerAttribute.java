/*
 * Holds an integer attribute whose value is read from its builder at construction and written to
 * JSON under an empty key. Instances are built through an IndexedBuilder tagged with INTEGER_TYPE.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntegerAttribute extends AttributeBase {

    public static LevelBuilder<?> newBuilder() {
        return new IndexedBuilder(Constants.INTEGER_TYPE);
    }

    private int value;

    protected IntegerAttribute(LevelBuilder<?> builder) {
        super(builder);
        value = LevelBuilder.getValue(builder);
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException {
        object.put("", value);
    }

    protected void appendJson(JSONObject json) {}
}
