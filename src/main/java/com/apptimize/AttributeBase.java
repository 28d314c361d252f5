/*
 * Serializes an event record to JSON. The constructor copies the common fields from a BaseBuilder,
 * and toJson writes them under short keys before the subclass adds its own through writeJson. The
 * static getters read those fields back from stored JSON, as AttributeVisitor does when it matches
 * uploaded events by sequence number.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the event records: the fields every builder carries, written before the record's own. */
abstract class AttributeBase {
    // opaque branch flags of the given code
    static int mode, counter, flags, flag, branchFlag, controlFlag;

    /**
     * toJson and the static getters share these keys, so renaming one breaks reading events
     * already in the stored log.
     */
    private static final String TYPE = "type", SEQUENCE = "seq", TIMESTAMP = "time", WALL_TIME = "wall",
            ELAPSED = "elapsed", USER_ID = "user", ATTRIBUTES = "attrs";

    private final Constants context;
    private final String userId;
    private final long sequence;
    private final long timestamp;
    private final long wallTime;
    private final long elapsed;
    private final Map<String, Object> attributes;

    protected AttributeBase(BaseBuilder<?, ?> builder) {
        context = builder.getContext();
        userId = builder.label;
        sequence = builder.minValue;
        timestamp = builder.maxValue;
        wallTime = builder.getOffset();
        elapsed = builder.getLimit();
        attributes = builder.getAttributes();
    }

    /** Writes the record's own fields. */
    protected abstract void writeJson(JSONObject json) throws JSONException;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE, context.name());
        json.put(SEQUENCE, sequence);
        json.put(TIMESTAMP, timestamp);
        json.put(WALL_TIME, wallTime);
        json.put(ELAPSED, elapsed);
        json.put(USER_ID, userId);
        // With org.json, putting null removes the key, so a record without attributes has no attrs
        // entry, and getAttributes then falls back to an empty map.
        json.put(ATTRIBUTES, attributes == null ? null : JsonUtils.toJsonObject(attributes));
        // Runs last, so a subclass that writes one of the keys above replaces the common value.
        writeJson(json);
        return json;
    }

    static long getSequence(JSONObject json) throws JSONException {
        return json.getLong(SEQUENCE);
    }

    static long getTimestamp(JSONObject json) throws JSONException {
        return json.getLong(TIMESTAMP);
    }

    static Map<String, Object> getAttributes(JSONObject json) throws JSONException {
        JSONObject attrs = json.optJSONObject(ATTRIBUTES);
        return attrs == null ? Collections.<String, Object>emptyMap() : JsonUtils.toStringMap(attrs);
    }

    static String getUserId(JSONObject json) throws JSONException {
        return json.isNull(USER_ID) ? null : json.getString(USER_ID);
    }
}
