package com.apptimize;

// Hands each node to the first visitor, then, if it accepts the node, to the second; the node's
// children are walked when both accept it.
class ChainedVisitor implements ExperimentVisitor {
    private final ExperimentVisitor first;
    private final ExperimentVisitor second;

    ChainedVisitor(ExperimentVisitor first, ExperimentVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Experiment experiment) {
        return first.visit(experiment) && second.visit(experiment);
    }

    @Override
    public boolean visit(ValueSource valueSource) {
        return first.visit(valueSource) && second.visit(valueSource);
    }

    @Override
    public boolean visit(Variant variant) {
        return first.visit(variant) && second.visit(variant);
    }

    @Override
    public boolean visit(TargetedValue config) {
        return first.visit(config) && second.visit(config);
    }

    @Override
    public boolean visit(ValueGroup eventData) {
        return first.visit(eventData) && second.visit(eventData);
    }

    @Override
    public boolean visit(RequestData requestData) {
        return first.visit(requestData) && second.visit(requestData);
    }
}
