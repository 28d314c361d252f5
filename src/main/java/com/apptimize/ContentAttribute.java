package com.apptimize;

import org.json.JSONObject;

/** A record with no fields of its own beyond the common ones. */
class ContentAttribute extends AttributeBase {
    ContentAttribute(ContentBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeJson(JSONObject json) {
    }
}
