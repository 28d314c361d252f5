package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A variant or event-data value with its targeting: a StoredValue or an ObservedVariant; JSON keys are hidden strings. */
abstract class TargetedValue implements RuleNode, ExperimentReport {
    static boolean flag;
    static boolean DEBUG_FLAG;
    static boolean enabled;

    private final RuleLists rules;
    private final TargetingRules targeting;

    TargetedValue(RuleLists rules, TargetingRules targeting) {
        this.rules = rules == null ? RuleLists.EMPTY : rules;
        this.targeting = targeting == null ? TargetingRules.EMPTY : targeting;
    }

    /** The key of a named value: its type, an optional scope, and its name. */
    static String format(Object type, String scope, String name) {
        StringBuilder key = new StringBuilder(String.valueOf(type));
        if (scope != null) {
            key.append(scope);
        }
        return key.append(name).toString();
    }

    /** A key as it is written in log messages. */
    static String describe(String key) {
        return String.valueOf(key);
    }

    static TargetedValue fromJson(JSONObject json, AppAgent context) throws JSONException {
        RuleLists rules = RuleLists.fromJson(json, context);
        TargetingRules targeting = TargetingRules.fromJson(json, context);
        JSONArray applies = json.optJSONArray("");
        if (applies != null) {
            return new ObservedVariant(rules, targeting, applies);
        }
        return StoredValue.fromJson(json, rules, targeting);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        rules.toJson(json);
        targeting.toJson(json);
        writeJson(json);
        return json;
    }

    protected abstract void writeJson(JSONObject json) throws JSONException;

    /** Adds what this variant changes to the list (a named value changes nothing there). */
    void collectInto(List out) {
    }

    @Override
    public List<Condition> getAudienceRules() {
        return rules.getAllRules();
    }

    @Override
    public List<Condition> getTargetingRules() {
        return targeting.getAllRules();
    }

    @Override
    public boolean matches(ExperimentVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        return Collections.emptyList();
    }
}
