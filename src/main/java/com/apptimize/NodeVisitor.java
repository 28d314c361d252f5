package com.apptimize;

/** An {@link ExperimentVisitor} that visits every node; subclasses override the kinds they act on. */
abstract class NodeVisitor implements ExperimentVisitor {
    @Override
    public boolean visit(Experiment experiment) {
        return true;
    }

    @Override
    public boolean visit(ValueSource valueSource) {
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        return true;
    }

    @Override
    public boolean visit(TargetedValue config) {
        return true;
    }

    @Override
    public boolean visit(ValueGroup eventData) {
        return true;
    }

    @Override
    public boolean visit(RequestData requestData) {
        return true;
    }
}
