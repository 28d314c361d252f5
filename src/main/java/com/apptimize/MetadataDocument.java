/*
 * Parses a metadata JSON object into typed parts and answers queries over them. The constructor
 * requires an experiments array and builds one roots list in order: experiments, then seed groups,
 * then event-data groups, which are also kept separately. Requests, top-level conditions and
 * per-flag schedules are parsed alongside. Visitor queries such as getExperiments and
 * findExperiment walk roots through accept, while toJson returns a fresh copy of the original
 * JSON.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The metadata document served by the SDK's servers: experiments, targeting conditions and
// the feature-flag schedule, as evaluated by StateManager.
class MetadataDocument extends ExperimentMetaData {
    static final String KEY_APP = "appKey";
    static final String KEY_EXPERIMENTS = "experiments";
    static final String KEY_SEED_GROUPS = "seedGroups";
    static final String KEY_EVENT_DATA = "eventData";
    static final String KEY_REQUESTS = "requests";
    static final String KEY_CONDITIONS = "conditions";
    static final String KEY_SCHEDULE = "schedule";

    /**
     * Kept so toJson can return the document as it was received.
     */
    private final JSONObject source;
    private final int timestamp;
    private final String sessionKey;
    private final List<RuleNode> roots = new ArrayList<>();
    private final List<ValueGroup> eventData = new ArrayList<>();
    private final List<RequestData> requests = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private final Map<String, List<Condition>> schedule = new HashMap<>();
    private final List<Identity> identities;

    private MetadataDocument(JSONObject source, AppAgent context) throws JSONException {
        this.source = source;
        // A missing experiments key fails the whole parse with ApiException; every other section
        // is optional.
        if (!source.has(KEY_EXPERIMENTS)) {
            throw new ApiException(KEY_EXPERIMENTS);
        }
        // optInt gives 0 when the timestamp is missing or not numeric; optString with a null
        // default leaves sessionKey null when the app key is absent.
        this.timestamp = source.optInt(KEY_TIMESTAMP);
        this.sessionKey = source.optString(KEY_APP, null);
        // getJSONArray throws JSONException when experiments is present but is not an array.
        JSONArray array = source.getJSONArray(KEY_EXPERIMENTS);
        for (int i = 0; i < array.length(); i++) {
            roots.add(Experiment.fromJson(array.getJSONObject(i), context));
        }
        array = source.optJSONArray(KEY_SEED_GROUPS);
        // The null check in the loop condition makes an absent section parse as empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            roots.add(ValueSource.fromJson(array.getJSONObject(i), context));
        }
        array = source.optJSONArray(KEY_EVENT_DATA);
        for (int i = 0; array != null && i < array.length(); i++) {
            eventData.add(ValueGroup.fromJson(array.getJSONObject(i), context));
        }
        // Event-data groups join roots after experiments and seed groups, so visitors reach them
        // last.
        roots.addAll(eventData);
        array = source.optJSONArray(KEY_REQUESTS);
        for (int i = 0; array != null && i < array.length(); i++) {
            requests.add(RequestData.fromJson(array.getJSONObject(i), context));
        }
        conditions.addAll(parseConditions(source.optJSONArray(KEY_CONDITIONS), context));
        JSONObject flags = source.optJSONObject(KEY_SCHEDULE);
        if (flags != null) {
            for (Iterator<String> it = flags.keys(); it.hasNext(); ) {
                String name = it.next();
                // Each flag's value must be an array; anything else makes getJSONArray throw and
                // fails the whole document.
                schedule.put(name, parseConditions(flags.getJSONArray(name), context));
            }
        }
        JSONArray ids = source.optJSONArray(KEY_IDENTITIES);
        this.identities = ids == null ? new ArrayList<Identity>() : Identity.fromJsonArray(ids);
    }

    private static List<Condition> parseConditions(JSONArray array, AppAgent context) throws JSONException {
        List<Condition> result = new ArrayList<>();
        // A null array yields an empty list, so an absent conditions section gives no conditions.
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        return result;
    }

    static MetadataDocument fromJson(JSONObject json, AppAgent context) throws JSONException {
        if (json == null) {
            throw new ApiException(KEY_EXPERIMENTS);
        }
        return new MetadataDocument(json, context);
    }

    @Override
    JSONObject toJson() throws JSONException {
        // Reparsing the serialized text gives the caller a new object, so edits to it leave source
        // unchanged.
        return new JSONObject(source.toString());
    }

    @Override
    int getTimestamp() {
        return timestamp;
    }

    @Override
    String getSessionKey() {
        return sessionKey;
    }

    @Override
    List<Identity> getIdentities() {
        // Builds a new list on each call: the document's own identities followed by one identity
        // per request, so 2 identities and 3 requests give 5 entries.
        List<Identity> result = new ArrayList<>(identities);
        for (RequestData request : requests) {
            result.add(request.getIdentity());
        }
        return result;
    }

    // Feature-flag name -> the conditions that turn it on (for FlagSchedule).
    Map<String, List<Condition>> getScheduleData() {
        // Returns the live map, not a copy.
        return schedule;
    }

    List<Condition> getConditions() {
        return conditions;
    }

    List<RequestData> getRequests() {
        return requests;
    }

    // Every experiment of the document, in the seed groups too.
    List<Experiment> getExperiments() {
        List<Experiment> result = new ArrayList<>();
        // The collector adds to result while accept walks the roots.
        accept(new FilterBase(new ExperimentCollector(this, result)));
        return result;
    }

    List<ValueGroup> getEventDataList() {
        return eventData;
    }

    Experiment findExperiment(long experimentId) {
        AtomicReference<Experiment> found = new AtomicReference<>();
        // The filter stores its match in found; null comes back when no experiment matches the id.
        accept(new FilterBase(new VariantIdFilter(this, experimentId, found)));
        return found.get();
    }

    // Hands each root node (experiment, seed group, event data) to the visitor, which walks the
    // children it accepts (see FilterBase).
    void accept(ExperimentVisitor visitor) {
        // Roots are visited in the order they were parsed.
        for (RuleNode root : roots) {
            root.matches(visitor);
        }
    }
}
