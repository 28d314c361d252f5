/*
 * Maps each ExperimentReport to a pair: the audience result, which is null when the node has no
 * audience rules, and whether its targeting rules are non-empty and all hold. The constructor
 * gives ReportMapper {null, false} as its starting pair, and the RuleFlags methods read the
 * current pair.
 */
package com.apptimize;

import java.util.List;

// Walk filter: audience rules (if any) decide a node outright; targeting rules that all hold force it on.
class EvalContextFilter extends ReportMapper<ExperimentReport, Boolean[]> implements RuleFlags {
    private final EvalContext context;

    EvalContextFilter(EvalContext context) {
        super(ExperimentReport.class, new Boolean[]{null, Boolean.FALSE});
        this.context = context;
    }

    /**
     * An empty list gives null; a null or false result ends the loop with false, so [true, null,
     * true] yields false and the third condition is never evaluated.
     */
    private Boolean allHold(List<Condition> conditions) {
        if (conditions.isEmpty()) {
            return null;
        }
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if (result == null || !result) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected Boolean[] map(ExperimentReport node) {
        return new Boolean[]{allHold(node.getAudienceRules()), Boolean.TRUE.equals(allHold(node.getTargetingRules()))};
    }

    @Override
    public boolean hasOverride() {
        return getValue()[0] != null;
    }

    @Override
    public Boolean getOverride() {
        return getValue()[0];
    }

    @Override
    public Boolean isForced() {
        return getValue()[1];
    }
}
