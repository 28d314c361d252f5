/*
 * Holds an immutable list of targeting conditions parsed from one JSON array field, and writes
 * them back to that field only when non-empty, so an empty set round-trips as an absent key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The targeting conditions of a metadata node, read from JSON (its key is one of the SDK's hidden strings). */
public class TargetingRules {
    static final TargetingRules EMPTY = new TargetingRules(Collections.<Condition>emptyList());

    private final List<Condition> rules;

    private TargetingRules(List<Condition> rules) {
        // Copying before wrapping keeps later changes to the caller's list out of this object.
        this.rules = Collections.unmodifiableList(new ArrayList<Condition>(rules));
    }

    static TargetingRules fromJson(JSONObject json, AppAgent context) throws JSONException {
        List<Condition> rules = new ArrayList<Condition>();
        JSONArray array = json.optJSONArray("");
        // A missing array yields an empty list rather than an error; a non-object element throws
        // JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        return new TargetingRules(rules);
    }

    void toJson(JSONObject json) throws JSONException {
        if (!rules.isEmpty()) {
            json.put("", Condition.toJsonArray(rules));
        }
    }

    List<Condition> getAllRules() {
        return rules;
    }
}
