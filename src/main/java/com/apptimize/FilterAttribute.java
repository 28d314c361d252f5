/*
 * An event record built from a FilterBuilder: the constructor copies the builder's commit number,
 * ids and records, putting empty collections in place of null ones, and writeJson adds the commit
 * plus the experiment fields that SetListAttribute writes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The experiments the user takes part in after new metadata, with the commit number it came with. */
class FilterAttribute extends AttributeBase {
    private final int pageNumber;
    private final Set<Long> ids;
    private final List<RecordMeta> items;

    static FilterBuilder<?> newBuilder() {
        return new ListBuilder(Constants.EXPERIMENTS);
    }

    FilterAttribute(FilterBuilder<?> builder) {
        super(builder);
        pageNumber = builder.pageNumber;
        ids = builder.ids == null ? Collections.<Long>emptySet() : builder.ids;
        items = builder.items == null ? Collections.<RecordMeta>emptyList() : builder.items;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // A seeded document's -1 is written as it is.
        json.put("commit", pageNumber);
        SetListAttribute.writeExperiments(json, ids, items);
    }
}
