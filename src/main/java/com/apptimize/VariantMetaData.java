/*
 * Holds the metadata that is saved as plain bindings rather than experiments: a timestamp, an
 * optional session key, a list of VariantItem bindings and a list of identities. fromJson reads
 * this back from JSON and toJson writes the same shape, so the two round-trip. The getters serve
 * the ExperimentMetaData overrides.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Metadata made of saved bindings (no experiments): what ConfigLoader reads back from disk.
class VariantMetaData extends ExperimentMetaData {
    static final String KEY_VARIANTS = "variants";
    static final String KEY_KEY = "key";
    static final String KEY_SESSION = "session";

    private final int timestamp;
    private final String sessionKey;
    private final List<VariantItem> variants;
    private final List<Identity> identities;

    /**
     * The lists are kept as given, not copied, and getVariants and getIdentities return those same
     * lists.
     */
    VariantMetaData(int timestamp, String sessionKey, List<VariantItem> variants, List<Identity> identities) {
        this.timestamp = timestamp;
        this.sessionKey = sessionKey;
        this.variants = variants;
        this.identities = identities;
    }

    static VariantMetaData fromJson(JSONObject json) throws JSONException {
        List<VariantItem> variants = new ArrayList<>();
        // The variants array is required: getJSONArray throws JSONException when it is absent.
        // Identities are optional and become an empty list; a missing timestamp reads as 0 and a
        // missing session as null.
        JSONArray array = json.getJSONArray(KEY_VARIANTS);
        for (int i = 0; i < array.length(); i++) {
            variants.add(new VariantItem(array.getJSONObject(i)));
        }
        JSONArray ids = json.optJSONArray(KEY_IDENTITIES);
        return new VariantMetaData(json.optInt(KEY_TIMESTAMP), json.optString(KEY_SESSION, null), variants,
                ids == null ? new ArrayList<Identity>() : Identity.fromJsonArray(ids));
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (VariantItem item : variants) {
            array.put(item.toJson());
        }
        // org.json's put with a null value removes the key, so a null session key is left out and
        // fromJson reads it back as null.
        return new JSONObject().put(KEY_TIMESTAMP, timestamp).put(KEY_SESSION, sessionKey)
                .put(KEY_VARIANTS, array).put(KEY_IDENTITIES, Identity.toJson(identities));
    }

    List<VariantItem> getVariants() {
        return variants;
    }

    @Override
    int getTimestamp() {
        return timestamp;
    }

    @Override
    List<Identity> getIdentities() {
        return identities;
    }

    @Override
    String getSessionKey() {
        return sessionKey;
    }
}
