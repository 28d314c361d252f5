package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A read transaction on a store: its values by key, and the {@link EventTracker} log under {@link #EVENTS}. */
abstract class StorageReader {
    static final String EVENTS = "events";

    abstract String read(String key);

    /** Ends the transaction as done. */
    abstract void commit();

    abstract void close();

    void finish() {
        commit();
    }

    /** The last stored event, whose numbers go on from there; null when none is stored. */
    JSONObject readState() throws JSONException {
        JSONArray events = parseEvents(read(EVENTS));
        return events.length() == 0 ? null : events.getJSONObject(events.length() - 1);
    }

    int count() {
        return parseEvents(read(EVENTS)).length();
    }

    List<JSONObject> readEvents() throws JSONException {
        JSONArray events = parseEvents(read(EVENTS));
        List<JSONObject> result = new ArrayList<>(events.length());
        for (int i = 0; i < events.length(); i++) {
            result.add(events.getJSONObject(i));
        }
        return result;
    }

    static JSONArray parseEvents(String saved) {
        if (saved != null) {
            try {
                return new JSONArray(saved);
            } catch (JSONException e) {
                Logger.error(EventTracker.TAG, EVENTS, e);
            }
        }
        return new JSONArray();
    }
}
