package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class c1 extends AttributeBase {
    private final String k;

    public static PreviousUserBuilder<?> c() {
        return new PreviousUserBuilderImpl(Constants.PREVIOUS_USER);
    }

    protected c1(PreviousUserBuilder<?> data) {
        super(data);
        this.k = data.userId;
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException {
        object.put("", this.k);
    }
}
