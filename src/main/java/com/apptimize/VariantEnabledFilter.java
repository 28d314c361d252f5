/*
 * Decides whether an experiment report counts as enabled, by combining rule flags, filter flags
 * and a qualifier. All three must be assigned before map runs.
 */
package com.apptimize;

class VariantEnabledFilter extends ReportMapper<ExperimentReport, Boolean> {
    RuleFlags ruleFlags;
    FilterFlags flags;
    Qualifier qualifier;

    public VariantEnabledFilter() {
        super(ExperimentReport.class, Boolean.valueOf(true));
    }

    @Override
    protected Boolean map(ExperimentReport experimentReport) {
        if (this.ruleFlags.hasOverride() && (experimentReport instanceof Experiment)) {
            return this.ruleFlags.getOverride();
        }
        boolean booleanValue = getDefaultValue().booleanValue();
        if (!this.flags.isEnabled()) {
            booleanValue = false;
        }
        if ((experimentReport instanceof Variant) && !this.qualifier.isEnabled().booleanValue()) {
            booleanValue = false;
        }
        if (this.flags.isForced()) {
            booleanValue = true;
        }
        return (this.ruleFlags.isForced().booleanValue() ? 1 : null) != null ? true : Boolean.valueOf(booleanValue);
    }
}
