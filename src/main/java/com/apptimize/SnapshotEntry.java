package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One experiment in a snapshots message: its id and its audience rules that match and do not match the context. */
final class SnapshotEntry extends JSONObject {
    SnapshotEntry(ChangeListener channel, Long trackingId, RuleSource source, EvalContext context) throws JSONException {
        put("id", trackingId);
        put("matching", source.getMatchingRulesJson(context));
        put("nonMatching", source.getNonMatchingRulesJson(context));
    }
}
