/*
 * Holds SDK parameters parsed from a JSON object: four optional numbers, four optional string
 * lists and one optional string map. Each field is read by a helper that returns null when the
 * field is missing or of another type, so unset fields stay null. Parsed lists and maps are
 * unmodifiable, and getTemplates returns the custom-property map field itself.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** SDK parameters that the server sends with the metadata (in a {@link Variant}); null fields are unset. */
public class TestConfig {
    /**
     * DEFAULTS differs from a parsed empty object: there the lists and map are null, here they are
     * empty.
     */
    static final TestConfig DEFAULTS = new TestConfig(null, null, null, null, Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String, String>emptyMap());

    final Long sessionTimeout;
    final Long maxRetries;
    final Long pollInterval;
    final Long batchSize;
    final List<String> allowedTags;
    final List<String> blockedTags;
    final List<String> enabledFeatures;
    final List<String> disabledFeatures;
    final Map<String, String> customProperties;

    TestConfig(Long sessionTimeout, Long maxRetries, Long pollInterval, Long batchSize, List<String> allowedTags,
               List<String> blockedTags, List<String> enabledFeatures, List<String> disabledFeatures,
               Map<String, String> customProperties) {
        this.sessionTimeout = sessionTimeout;
        this.maxRetries = maxRetries;
        this.pollInterval = pollInterval;
        this.batchSize = batchSize;
        this.allowedTags = allowedTags;
        this.blockedTags = blockedTags;
        this.enabledFeatures = enabledFeatures;
        this.disabledFeatures = disabledFeatures;
        this.customProperties = customProperties;
    }

    /** The URL templates of conditions (by key): the custom properties. */
    Map<String, String> getTemplates() {
        return customProperties;
    }

    /** The parameters that the object sets, or null for no object. */
    static TestConfig fromJson(JSONObject json) {
        // A null object gives no config at all rather than one with every field unset.
        if (json == null) {
            return null;
        }
        return new TestConfig(longOf(json, ""), longOf(json, ""), longOf(json, ""), longOf(json, ""),
                listOf(json, ""), listOf(json, ""), listOf(json, ""), listOf(json, ""), mapOf(json, ""));
    }

    private static Long longOf(JSONObject json, String key) {
        Object value = json.opt(key);
        // Any JSON number is truncated to a long, e.g. 2.9 becomes 2; a string such as "5" is not
        // parsed and yields null.
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : null;
    }

    private static List<String> listOf(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // optString turns a non-string element into its text, e.g. 3 becomes "3".
            list.add(array.optString(i));
        }
        return Collections.unmodifiableList(list);
    }

    private static Map<String, String> mapOf(JSONObject json, String key) {
        JSONObject object = json.optJSONObject(key);
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Values are kept as text via optString, so nested objects or numbers become their string
        // form.
        for (Iterator<String> names = object.keys(); names.hasNext(); ) {
            String name = names.next();
            map.put(name, object.optString(name));
        }
        return Collections.unmodifiableMap(map);
    }
}
