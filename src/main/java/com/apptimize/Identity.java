package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A set of actions (visual changes, tracking) named by a metadata document, kept as its JSON.
class Identity {
    static final String TAG = Identity.class.getSimpleName();

    final JSONObject json;

    Identity(JSONObject json) {
        this.json = json;
    }

    static List<Identity> fromJsonArray(JSONArray array) throws JSONException {
        List<Identity> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(new Identity(array.getJSONObject(i)));
        }
        return result;
    }

    static JSONArray toJson(List<Identity> identities) {
        JSONArray array = new JSONArray();
        if (identities != null) {
            for (Identity identity : identities) {
                array.put(identity.json);
            }
        }
        return array;
    }

    // The actions of all identities, in order; an identity that doesn't parse is logged and skipped.
    static List<Action> flatten(List<Identity> identities) {
        List<Action> actions = new ArrayList<>();
        for (Identity identity : identities) {
            try {
                actions.addAll(ConfigParser.parse(identity.json));
            } catch (JSONException e) {
                Logger.error(TAG, "Cannot parse actions", e);
            }
        }
        return actions;
    }
}
