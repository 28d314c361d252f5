/*
 * Keeps two facts in memory under one lock and round-trips them through VariableStore as a
 * two-element JSON array: element 0 maps experiment ids, as strings, to enrollment times, and
 * element 1 lists "id/phase" run strings. The constructor registers a callback so the store pushes
 * saved data in through load and pulls it out through save. Each method that adds something new
 * calls saveSoon, so a write follows only real changes.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Enrollment times of experiments and the (experiment, phase) runs the user had, saved through VariableStore. */
final class EnrollmentHistory {
    private final Map<Long, Long> enrolled = new HashMap<Long, Long>();
    private final Set<String> runs = new HashSet<String>();
    private final VariableStore storage;
    private final Scheduler clock;

    EnrollmentHistory(VariableStore storage, Scheduler clock) {
        this.storage = storage;
        this.clock = clock;
        storage.register(VariableStore.jsonArrayStore, new ValueCallback<JSONArray>() {
            @Override
            public String getKey() {
                return EnrollmentHistory.class.getName();
            }

            @Override
            public void setValue(JSONArray value) {
                load(value);
            }

            @Override
            public boolean shouldRemove() {
                return false;
            }

            @Override
            public Object getValueToSerialize() {
                return save();
            }
        });
    }

    /**
     * A null array leaves memory as it is; loaded entries are merged into what is already held,
     * and a bad entry stops loading there, keeping what came before it, and is logged.
     */
    private synchronized void load(JSONArray saved) {
        if (saved == null) {
            return;
        }
        try {
            JSONObject dates = saved.getJSONObject(0);
            for (Iterator<String> ids = dates.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // Keys are parsed back to Long; a non-numeric key throws NumberFormatException,
                // which the catch below handles.
                enrolled.put(Long.valueOf(id), dates.getLong(id));
            }
            JSONArray done = saved.getJSONArray(1);
            for (int i = 0; i < done.length(); i++) {
                runs.add(done.getString(i));
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.warn(DataStore.TAG, saved.toString(), e);
        }
    }

    /**
     * A key that can't be put is logged and left out; the run strings are written as they are
     * held.
     */
    private synchronized JSONArray save() {
        JSONObject dates = new JSONObject();
        for (Map.Entry<Long, Long> entry : enrolled.entrySet()) {
            try {
                dates.put(String.valueOf(entry.getKey()), entry.getValue().longValue());
            } catch (JSONException e) {
                Logger.warn(DataStore.TAG, String.valueOf(entry.getKey()), e);
            }
        }
        return new JSONArray().put(dates).put(new JSONArray(runs));
    }

    /** Notes the enrollment time of each experiment of the state that is new. */
    synchronized void recordEnrollments(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        boolean changed = false;
        // An id already present keeps its first time, so a repeat enrollment never moves it.
        for (Long id : snapshot.getEnrolledIds()) {
            if (!enrolled.containsKey(id)) {
                enrolled.put(id, clock.now());
                changed = true;
            }
        }
        if (changed) {
            storage.saveSoon();
        }
    }

    /** Records a run of the experiment in this phase; true if it is the first such run. */
    synchronized boolean recordRun(long experimentId, int phase) {
        // A run is stored as "id/phase", so experiment 42 in phase 3 becomes "42/3"; Set.add
        // returns false for a duplicate, so only the first run triggers a save.
        boolean first = runs.add(experimentId + "/" + phase);
        if (first) {
            storage.saveSoon();
        }
        return first;
    }

    /** Whether the user has run the experiment (in any phase). */
    synchronized boolean hasRun(Long experimentId) {
        // The slash keeps experiment 4 from matching "42/3"; a null id builds the prefix "null/".
        String prefix = experimentId + "/";
        for (String run : runs) {
            if (run.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        // A copy, so callers can neither change the history nor see later updates through it.
        return new HashMap<Long, Long>(enrolled);
    }
}
