package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class c1 extends cl {
    private final String k;

    public static a1<?> c() {
        return new b4(s.j);
    }

    protected c1(a1<?> data) {
        super(data);
        this.k = a1._access$3100(data);
    }

    @Override
    protected void d(JSONObject object) throws JSONException {
        object.put("", this.k);
    }
}
