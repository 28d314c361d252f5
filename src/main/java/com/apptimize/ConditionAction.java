package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/** Leading entry of a config: the view path (descriptors as ViewNodeImpl writes them) that the config's overrides target. */
final class ConditionAction extends Action {
    static final String PATH = "path";

    ConditionAction(JSONObject json) {
        super(json);
    }

    static boolean isConditionObject(JSONObject json) {
        return json != null && json.optJSONArray(PATH) != null;
    }

    /** The path; empty when the config has no condition (its overrides target no view). */
    JSONArray getPath() {
        return json == null ? new JSONArray() : json.optJSONArray(PATH);
    }
}
