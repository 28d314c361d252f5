package com.apptimize;

/**
 * A callback for each kind of node of the metadata tree ({@link RuleNode#matches} calls the one for its kind).
 * The result tells whether the node's children are to be visited too.
 */
interface ExperimentVisitor {
    boolean visit(Experiment experiment);

    boolean visit(ValueSource valueSource);

    boolean visit(Variant variant);

    boolean visit(Config3 config);

    boolean visit(EventData2 eventData);

    boolean visit(RequestData requestData);
}
