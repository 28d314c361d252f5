/*
 * Parses a named group of targeted values from JSON: each element of the values array becomes a
 * TargetedValue, and the group's own audience and targeting rules come from the same object. As a
 * RuleNode it passes itself to a visitor in matches and exposes its values as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A named group of values outside any experiment (its TargetedValue children, read at {@code values}); other JSON keys are hidden strings. */
class ValueGroup implements RuleNode, ExperimentReport {
    private final String name;
    private final RuleLists audience;
    private final TargetingRules targeting;
    private final List<TargetedValue> configs;

    private ValueGroup(String name, RuleLists audience, TargetingRules targeting, List<TargetedValue> configs) {
        this.name = name;
        this.audience = audience;
        this.targeting = targeting;
        this.configs = Collections.unmodifiableList(configs);
    }

    static ValueGroup fromJson(JSONObject json, AppAgent context) throws JSONException {
        List<TargetedValue> configs = new ArrayList<TargetedValue>();
        JSONArray array = json.optJSONArray("values");
        // A missing values array gives an empty group; any malformed element aborts the whole
        // parse with JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            configs.add(TargetedValue.fromJson(array.getJSONObject(i), context));
        }
        // optString gives an empty name when the name field is absent.
        return new ValueGroup(json.optString(""), RuleLists.fromJson(json, context),
                TargetingRules.fromJson(json, context), configs);
    }

    String getName() {
        return name;
    }

    List<TargetedValue> getConfigs() {
        return configs;
    }

    @Override
    public List<Condition> getAudienceRules() {
        return audience.getAllRules();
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
        // A fresh copy each call, so callers may change the returned list without touching the
        // group.
        return new ArrayList<RuleNode>(configs);
    }
}
