package com.apptimize;

// First visitor of the rules walk: goes down only into the nodes that are enabled (targeting,
// forced ids, bucket ranges: VariantEnabledFilter).
class RootRule extends NodeVisitor {
    EvalContextFilter evalFilter;
    ExperimentIdFilter idFilter;
    VariantEnabledFilter enabledFilter;

    RootRule(AccessTag tag) {
    }

    private boolean enabled() {
        return Boolean.TRUE.equals(enabledFilter.getValue());
    }

    @Override
    public boolean visit(Experiment experiment) {
        return enabled();
    }

    @Override
    public boolean visit(Variant variant) {
        return enabled();
    }

    @Override
    public boolean visit(TargetedValue config) {
        return enabled();
    }
}
