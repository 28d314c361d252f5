package com.apptimize;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A descriptor of a tracked container or view (see ActivityClassMap): names to values. */
class AttributeItem extends HashMap<String, Object> {
    static JSONArray toJson(List<AttributeItem> items) {
        JSONArray array = new JSONArray();
        for (AttributeItem item : items) {
            array.put(new JSONObject(item));
        }
        return array;
    }
}
