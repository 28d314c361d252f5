package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A named group of values outside any experiment (its Config3 children, read at {@code values}); other JSON keys are hidden strings. */
class EventData2 implements RuleNode, ExperimentReport {
    private final String name;
    private final RuleLists audience;
    private final TargetingRules targeting;
    private final List<Config3> configs;

    private EventData2(String name, RuleLists audience, TargetingRules targeting, List<Config3> configs) {
        this.name = name;
        this.audience = audience;
        this.targeting = targeting;
        this.configs = Collections.unmodifiableList(configs);
    }

    static EventData2 fromJson(JSONObject json, AppAgent context) throws JSONException {
        List<Config3> configs = new ArrayList<Config3>();
        JSONArray array = json.optJSONArray("values");
        for (int i = 0; array != null && i < array.length(); i++) {
            configs.add(Config3.fromJson(array.getJSONObject(i), context));
        }
        return new EventData2(json.optString(""), RuleLists.fromJson(json, context),
                TargetingRules.fromJson(json, context), configs);
    }

    String getName() {
        return name;
    }

    List<Config3> getConfigs() {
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
        return new ArrayList<RuleNode>(configs);
    }
}
