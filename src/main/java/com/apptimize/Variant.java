/*
 * Holds one range group of a value-source tree: its audience and targeting rules, a bucket range,
 * optional parameters and its child nodes. fromJson builds the group and recurses into Experiment
 * and ValueSource parsing for the children. toJson writes the group back, sorting the children
 * into two arrays by type. As a RuleNode it exposes its rules and children to tree walkers and
 * passes matching on to an ExperimentVisitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A range group of a {@link ValueSource}: users whose bucket falls in [start, end) get its children and parameters. */
class Variant implements RuleNode, ExperimentReport {
    private final RuleLists audience;
    private final TargetingRules targeting;
    private final long start;
    private final long end;
    private final JSONObject parameters;
    private final List<RuleNode> children;

    private Variant(RuleLists audience, TargetingRules targeting, long start, long end, JSONObject parameters,
                    List<RuleNode> children) {
        this.audience = audience;
        this.targeting = targeting;
        this.start = start;
        this.end = end;
        this.parameters = parameters;
        // The children are wrapped unmodifiable so callers of getChildren cannot add or remove
        // nodes through the returned list.
        this.children = Collections.unmodifiableList(children);
    }

    static Variant fromJson(JSONObject json, AppAgent context) throws JSONException {
        List<RuleNode> children = new ArrayList<RuleNode>();
        JSONArray experiments = json.optJSONArray("");
        for (int i = 0; experiments != null && i < experiments.length(); i++) {
            children.add(Experiment.fromJson(experiments.getJSONObject(i), context));
        }
        JSONArray groups = json.optJSONArray("");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            children.add(ValueSource.fromJson(groups.getJSONObject(i), context));
        }
        return new Variant(RuleLists.fromJson(json, context), TargetingRules.fromJson(json, context),
                json.optLong("", 0), json.optLong("", 0), json.optJSONObject(""), children);
    }

    JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        audience.toJson(out);
        targeting.toJson(out);
        out.put("", start);
        out.put("", end);
        // When parameters is null it is left out, so a group without parameters serialises without
        // that entry.
        if (parameters != null) {
            out.put("", parameters);
        }
        JSONArray experiments = new JSONArray();
        JSONArray groups = new JSONArray();
        // Each child that is not an Experiment is cast to ValueSource, so children must be one of
        // those two types, as fromJson builds them.
        for (RuleNode child : children) {
            if (child instanceof Experiment) {
                experiments.put(((Experiment) child).toJson());
            } else {
                groups.put(((ValueSource) child).toJson());
            }
        }
        out.put("", experiments);
        out.put("", groups);
        return out;
    }

    /** Whether the bucket falls in this group's range. */
    boolean contains(Integer bucket) {
        // The range is half-open: with start 0 and end 50, bucket 49 matches and bucket 50 does
        // not. A null bucket never matches.
        return bucket != null && bucket >= start && bucket < end;
    }

    TestConfig getParameters() {
        return TestConfig.fromJson(parameters);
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
        // Double dispatch: the visitor decides the match and gets this group as its argument.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        return children;
    }
}
