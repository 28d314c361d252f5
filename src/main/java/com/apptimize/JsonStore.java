/*
 * Holds the experiment records array behind this object's lock and registers a JsonArrayValue
 * bound to it with the VariableStore; readRecords turns the array into maps for targeting.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stored experiment records (a JSON array kept by VariableStore) that targeting reads. */
final class JsonStore {
    /**
     * Starts empty, so readRecords returns an empty list until setArray replaces the array.
     */
    private JSONArray array = new JSONArray();

    JsonStore(VariableStore storage) {
        storage.register(VariableStore.jsonArrayStore, new JsonArrayValue(this));
    }

    synchronized JSONArray getArray() {
        return array;
    }

    /**
     * Stores the reference as given, and getArray returns that same object.
     */
    synchronized void setArray(JSONArray array) {
        this.array = array;
    }

    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> readRecords() {
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            // opt gives null where there is no value, and anything that is not a JSON object is
            // skipped.
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                try {
                    // A record that fails conversion is logged and left out, so the list can be
                    // shorter than the array: for example, [object, 5, badObject] yields one
                    // record.
                    records.add((Map<String, Object>) (Map<?, ?>) JsonUtils.toMap((JSONObject) item));
                } catch (JSONException e) {
                    Logger.warn(DataStore.TAG, item.toString(), e);
                }
            }
        }
        return records;
    }
}
