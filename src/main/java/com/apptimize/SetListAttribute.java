/*
 * Writes the list of experiments the user takes part in as an attribute record. newBuilder makes a
 * builder tagged with Constants.EXPERIMENTS_UPDATE, the constructor takes its ids and records, and
 * writeJson adds them to the JSON as an "ids" array and a "records" array with one {id, start,
 * end} object per record.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The experiments the user takes part in, written again when the user's attributes change. */
class SetListAttribute extends AttributeBase {
    private final Set<Long> ids;
    private final List<RecordMeta> items;

    /**
     * The builder is generic in its own type, so this anonymous subclass returns a raw builder
     * from self(), which needs these suppressions.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static SetListBuilder<?> newBuilder() {
        return new SetListBuilder(Constants.EXPERIMENTS_UPDATE) {
            @Override
            protected SetListBuilder self() {
                return this;
            }
        };
    }

    SetListAttribute(SetListBuilder<?> builder) {
        super(builder);
        // Null ids or items become empty, so writeJson always writes both arrays. The items are
        // copied into a new list, so later changes to the builder's list do not reach this
        // attribute.
        ids = builder.ids == null ? Collections.<Long>emptySet() : builder.ids;
        items = builder.items == null ? Collections.<RecordMeta>emptyList() : new ArrayList<>(builder.items);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        writeExperiments(json, ids, items);
    }

    /**
     * Static, so it needs no instance; empty ids and items give empty "ids" and "records" arrays.
     */
    static void writeExperiments(JSONObject json, Set<Long> ids, List<RecordMeta> items) throws JSONException {
        JSONArray records = new JSONArray();
        for (RecordMeta item : items) {
            records.put(new JSONObject().put("id", item.getValue()).put("start", item.getStart()).put("end", item.getEnd()));
        }
        json.put("ids", new JSONArray(ids)).put("records", records);
    }
}
