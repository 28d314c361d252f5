package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A write transaction on a store ({@link #read} sees its own writes), with the event log. */
abstract class AttributeVisitor {
    abstract String read(String key);

    abstract void put(String key, String value);

    abstract void remove(String key);

    /** Makes the writes lasting when the transaction is closed. */
    abstract void commit();

    abstract void close();

    /** Appends the records to the event log. */
    void writeAll(List<AttributeBase> records) {
        JSONArray events = StorageReader.parseEvents(read(StorageReader.EVENTS));
        for (AttributeBase record : records) {
            try {
                events.put(record.toJson());
            } catch (JSONException e) {
                Logger.error(EventTracker.TAG, record.getClass().getSimpleName(), e);
            }
        }
        put(StorageReader.EVENTS, events.toString());
    }

    /** Removes the uploaded events (found by their sequence numbers) from the log. */
    void apply(List<JSONObject> uploaded) {
        Set<Long> sent = new HashSet<>();
        try {
            for (JSONObject event : uploaded) {
                sent.add(AttributeBase.getSequence(event));
            }
            JSONArray events = StorageReader.parseEvents(read(StorageReader.EVENTS));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                if (!sent.contains(AttributeBase.getSequence(events.getJSONObject(i)))) {
                    kept.put(events.getJSONObject(i));
                }
            }
            put(StorageReader.EVENTS, kept.toString());
        } catch (JSONException e) {
            Logger.error(EventTracker.TAG, StorageReader.EVENTS, e);
        }
    }

    int count() {
        return StorageReader.parseEvents(read(StorageReader.EVENTS)).length();
    }
}
