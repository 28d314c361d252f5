package com.apptimize;

/** A callback per kind of metadata-tree node ({@link RuleNode#matches}); true: visit the node's children too. */
interface ExperimentVisitor {
    boolean visit(Experiment experiment);

    boolean visit(ValueSource valueSource);

    boolean visit(Variant variant);

    boolean visit(TargetedValue config);

    boolean visit(ValueGroup eventData);

    boolean visit(RequestData requestData);
}
