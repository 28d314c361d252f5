/*
 * Leaf rule node read from one JSON object. fromJson gathers trigger conditions through
 * TargetingRules and the remaining conditions through RuleLists from that same object. It also
 * wraps the action object in an Identity and keeps a raw value. Visitors reach it through matches,
 * which calls visit(RequestData).
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Actions ({@link Identity}) that apply when a trigger condition holds, or all its conditions and the document's do. */
class RequestData implements RuleNode {
    private final List<Condition> triggerConditions;
    private final List<Condition> conditions;
    private final Identity identity;
    private final Object value;

    private RequestData(List<Condition> triggerConditions, List<Condition> conditions, Identity identity, Object value) {
        this.triggerConditions = triggerConditions;
        this.conditions = conditions;
        this.identity = identity;
        this.value = value;
    }

    static RequestData fromJson(JSONObject json, AppAgent context) throws JSONException {
        // A missing or non-object entry yields an empty Identity rather than null.
        JSONObject actions = json.optJSONObject("");
        return new RequestData(TargetingRules.fromJson(json, context).getAllRules(),
                RuleLists.fromJson(json, context).getAllRules(),
                new Identity(actions == null ? new JSONObject() : actions), json.opt(""));
    }

    List<Condition> getTriggerConditions() {
        return triggerConditions;
    }

    List<Condition> getConditions() {
        return conditions;
    }

    Identity getIdentity() {
        return identity;
    }

    Object getValue() {
        return value;
    }

    @Override
    public boolean matches(ExperimentVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Has no children, so a walk ends at this node.
        return Collections.emptyList();
    }
}
