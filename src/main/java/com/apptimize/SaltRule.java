package com.apptimize;

import org.json.JSONObject;

/** A bucketing seed that stands for the user's id (or, without one, the app's). */
class SaltRule extends Rule {
    @Override
    Object toJson() {
        return new JSONObject();
    }
}
