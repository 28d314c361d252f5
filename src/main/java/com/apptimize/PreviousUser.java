/*
 * Attribute holding one user id. It is built from builder() with Constants.PREVIOUS_USER and
 * written as the id under an empty-string key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PreviousUser extends AttributeBase {
    private final String userId;

    public static PreviousUserBuilder<?> builder() {
        return new PreviousUserBuilderImpl(Constants.PREVIOUS_USER);
    }

    protected PreviousUser(PreviousUserBuilder<?> data) {
        super(data);
        this.userId = data.userId;
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException {
        object.put("", this.userId);
    }
}
