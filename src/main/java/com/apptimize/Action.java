package com.apptimize;

import org.json.JSONObject;

/** One entry of a visual variant's config (see ConfigParser); its JSON is the payload reported when it applies. */
abstract class Action {
    final JSONObject json;

    Action(JSONObject json) {
        this.json = json;
    }

    Object getPayload() {
        return json;
    }
}
