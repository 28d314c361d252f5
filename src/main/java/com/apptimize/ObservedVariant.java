/*
 * Targeted variant whose content is a list of changes read from a JSON array, one VariantChange
 * per element, in array order. collectInto adds these changes to a walk's output, and writeJson
 * writes each change's JSON back into an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A variant made of changes (its applies) rather than a named value. */
class ObservedVariant extends TargetedValue {
    final List<VariantChange> applies;

    ObservedVariant(RuleLists rules, TargetingRules targeting, JSONArray applies) throws JSONException {
        super(rules, targeting);
        List<VariantChange> list = new ArrayList<VariantChange>();
        for (int i = 0; i < applies.length(); i++) {
            list.add(new VariantChange(applies.getJSONObject(i)));
        }
        // Wrapped read-only once built, so holders of the field cannot add or remove changes.
        this.applies = Collections.unmodifiableList(list);
    }

    /** The variant holds its group of applies itself. */
    ObservedVariant getApplyGroup() {
        return this;
    }

    @Override
    void collectInto(List out) {
        out.addAll(applies);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (VariantChange apply : applies) {
            array.put(apply.json);
        }
        // The array is stored under an empty-string key.
        json.put("", array);
    }
}
