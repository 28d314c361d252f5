/*
 * An immutable results set: the override entries keyed by their ids, a list of update entries, and
 * a revision number. toJson writes it under the keys "revision", "overrides" and "updates", and
 * fromJson reads those same keys back into a new Config.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The results change set: entries of the experiments in force (by id), entries of experiments
// left but not yet uploaded, and the revision of the set.
class Config {
    private final Map<Long, StateEntry> overrides;
    private final List<StateEntry> updates;
    private final long revision;

    /**
     * The empty set, at revision 0.
     */
    Config() {
        this(new HashMap<Long, StateEntry>(), new ArrayList<StateEntry>(), 0L);
    }

    Config(Map<Long, StateEntry> overrides, List<StateEntry> updates, long revision) {
        // The map and list are copied before they are wrapped. Later changes to the caller's
        // collections do not show here, and the getters hand out read-only views.
        this.overrides = Collections.unmodifiableMap(new HashMap<>(overrides));
        this.updates = Collections.unmodifiableList(new ArrayList<>(updates));
        this.revision = revision;
    }

    Map<Long, StateEntry> getOverrides() {
        return overrides;
    }

    List<StateEntry> getUpdates() {
        return updates;
    }

    long getRevision() {
        return revision;
    }

    JSONObject toJson() throws JSONException {
        JSONArray current = new JSONArray();
        // Overrides are written in the map's order, without their keys. fromJson rebuilds each key
        // from the entry's own getId.
        for (StateEntry entry : overrides.values()) {
            current.put(entry.toJson());
        }
        JSONArray left = new JSONArray();
        for (StateEntry entry : updates) {
            left.put(entry.toJson());
        }
        return new JSONObject().put("revision", revision).put("overrides", current).put("updates", left);
    }

    static Config fromJson(JSONObject json, AppAgent context) throws JSONException {
        Map<Long, StateEntry> current = new HashMap<>();
        // getJSONArray and getLong throw JSONException when a key is missing, so all three keys
        // that toJson writes must be present.
        JSONArray array = json.getJSONArray("overrides");
        for (int i = 0; i < array.length(); i++) {
            StateEntry entry = StateEntry.fromJson(array.getJSONObject(i));
            // When two entries share an id, the later one in the array replaces the earlier one.
            current.put(entry.getId(), entry);
        }
        List<StateEntry> left = new ArrayList<>();
        array = json.getJSONArray("updates");
        for (int i = 0; i < array.length(); i++) {
            left.add(StateEntry.fromJson(array.getJSONObject(i)));
        }
        return new Config(current, left, json.getLong("revision"));
    }
}
