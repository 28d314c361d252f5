/*
 * An immutable snapshot that round-trips through JSON. toJson writes each field under its own key,
 * fromJson reads them back, and parse wraps fromJson for saved payloads. The with- methods copy
 * every other field into a new instance, so callers change the active ids or the time without
 * altering the spec they started from.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A metadata document as it was received: by which device and client, from which URL set (appName)
// with which etag (appVersion), when, and which experiment ids were active then.
class ExperimentSpec {
    private final String deviceId;
    private final String appName;
    private final String appVersion;
    private final long time;
    private final ExperimentMetaData metaData;
    private final Set<Long> activeIds;
    private final String clientId;
    private final boolean applied;

    ExperimentSpec(String deviceId, String appName, String appVersion, long time, ExperimentMetaData metaData,
                   Set<Long> activeIds, String clientId, boolean applied) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.time = time;
        this.metaData = metaData;
        // Copies the ids into an unmodifiable set, so later changes to the caller's set don't
        // reach this spec, and the set from getActiveIds() can't be changed; a null set throws
        // NullPointerException here.
        this.activeIds = Collections.unmodifiableSet(new HashSet<>(activeIds));
        this.clientId = clientId;
        this.applied = applied;
    }

    ExperimentMetaData getMetaData() {
        return metaData;
    }

    String getAppName() {
        return appName;
    }

    String getAppVersion() {
        return appVersion;
    }

    // The client (process) that received the document.
    String getKey() {
        return clientId;
    }

    long getTime() {
        return time;
    }

    Set<Long> getActiveIds() {
        return activeIds;
    }

    ExperimentSpec withActiveIds(Set<Long> ids) {
        return new ExperimentSpec(deviceId, appName, appVersion, time, metaData, ids, clientId, applied);
    }

    ExperimentSpec withTime(long newTime) {
        return new ExperimentSpec(deviceId, appName, appVersion, newTime, metaData, activeIds, clientId, applied);
    }

    JSONObject toJson() throws JSONException {
        JSONArray ids = new JSONArray();
        // The set's iteration order decides the order of the JSON array; fromJson reads it back
        // into a set, so that order is not kept.
        for (Long id : activeIds) {
            ids.put(id);
        }
        return new JSONObject().put("deviceId", deviceId).put("appName", appName).put("appVersion", appVersion)
                .put("time", time).put("metaData", metaData.toJson()).put("activeIds", ids)
                .put("clientId", clientId).put("applied", applied);
    }

    static ExperimentSpec fromJson(JSONObject json, AppAgent context) throws JSONException {
        Set<Long> ids = new HashSet<>();
        // activeIds and time are required, and getJSONArray and getLong throw JSONException when
        // they are missing; the string fields fall back to null and a missing applied flag reads
        // as false.
        JSONArray array = json.getJSONArray("activeIds");
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        return new ExperimentSpec(json.optString("deviceId", null), json.optString("appName", null),
                json.optString("appVersion", null), json.getLong("time"),
                ExperimentMetaData.fromJson(json.getJSONObject("metaData"), context), ids,
                json.optString("clientId", null), json.optBoolean("applied"));
    }

    // A saved payload (null when none); a payload that doesn't read throws ConditionException.
    static ExperimentSpec parse(JSONObject json, AppAgent context) {
        if (json == null) {
            return null;
        }
        // Only a JSONException is turned into a ConditionException, and only its message is passed
        // on; other runtime exceptions pass through unchanged.
        try {
            return fromJson(json, context);
        } catch (JSONException e) {
            throw new ConditionException(e.getMessage());
        }
    }
}
