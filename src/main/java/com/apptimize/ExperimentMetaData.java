package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A metadata document: MetadataDocument (experiments from the server) or VariantMetaData (saved bindings).
abstract class ExperimentMetaData {
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_IDENTITIES = "identities";

    abstract int getTimestamp();

    // Identities (action sets) that the document names; pre-loaders fetch what they refer to.
    abstract List<Identity> getIdentities();

    // Key of the session the document belongs to.
    abstract String getSessionKey();

    abstract JSONObject toJson() throws JSONException;

    static final String KEY_RESULT_URLS = "resultUrls";

    // The URLs that the SDK uploads its results to, as the document names them (DataStore.uploadPending).
    List<String> getResultUrls() {
        List<String> urls = new java.util.ArrayList<>();
        try {
            org.json.JSONArray array = toJson().optJSONArray(KEY_RESULT_URLS);
            for (int i = 0; array != null && i < array.length(); i++) {
                urls.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.warn(DataStore.TAG, KEY_RESULT_URLS, e);
        }
        return urls;
    }

    static ExperimentMetaData fromJson(JSONObject json, AppAgent context) throws JSONException {
        if (json.has(VariantMetaData.KEY_VARIANTS)) {
            return VariantMetaData.fromJson(json);
        }
        return MetadataDocument.fromJson(json, context);
    }
}
