/*
 * Holds one experiment's results: its id and name, whether it took part, and a total per metric
 * name. The add and set methods change the results under the instance lock, and toJson and
 * fromJson give a JSON form that can be read back.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Results of one enrolled experiment: whether it took part, and the metric values recorded for it.
class StateEntry {
    private final long id;
    private final String name;
    private boolean participated;
    /**
     * Keeps metrics in the order they were first recorded.
     */
    private final Map<String, Double> values = new LinkedHashMap<>();

    StateEntry(long id, String name) {
        this.id = id;
        this.name = name;
    }

    long getId() {
        return id;
    }

    String getName() {
        return name;
    }

    synchronized void markParticipated() {
        participated = true;
    }

    /**
     * Adds to the metric's total. For example, adding 2.0 and then 3.0 to "x" leaves 5.0; a metric
     * not seen before starts at the given value.
     */
    synchronized void addValue(String metric, double value) {
        Double old = values.get(metric);
        values.put(metric, old == null ? value : old + value);
    }

    /**
     * Replaces the metric's value, dropping whatever was added before.
     */
    synchronized void setValue(String metric, double value) {
        values.put(metric, value);
    }

    synchronized JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("participated", participated)
                .put("values", new JSONObject(values));
    }

    /**
     * Missing fields get defaults: name is null, participated is false, and with no "values"
     * object the entry has no metrics. A missing id throws JSONException.
     */
    static StateEntry fromJson(JSONObject json) throws JSONException {
        StateEntry entry = new StateEntry(json.getLong("id"), json.optString("name", null));
        entry.participated = json.optBoolean("participated");
        JSONObject values = json.optJSONObject("values");
        // The iterator is null when there are no values, which ends the loop at once.
        for (Iterator<String> it = values == null ? null : values.keys(); it != null && it.hasNext(); ) {
            String metric = it.next();
            entry.values.put(metric, values.getDouble(metric));
        }
        return entry;
    }
}
