/*
 * Acts both as the walker and as an ExperimentVisitor. walk enters each filter on the node, lets
 * node.matches dispatch to the wrapped visitor, and, when the visitor returns true, hands itself
 * to each child. The child's call comes back through visit to matches and walk, so recursion runs
 * through the children, and the filters see enter and exit in nested order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Walks a metadata tree for a visitor, with the filters (in the order added) entered around each node. */
class FilterBase implements ExperimentVisitor {
    private final ExperimentVisitor visitor;
    private final List<ReportMapper<?, ?>> filters = new ArrayList<>();

    FilterBase(ExperimentVisitor visitor) {
        this.visitor = visitor;
    }

    FilterBase add(ReportMapper<?, ?> filter) {
        filters.add(filter);
        return this;
    }

    /** Walks the node and its children; true once walked. */
    boolean walk(RuleNode node) {
        // Counts only the filters whose enter returned, so if an enter throws, only the filters
        // already entered get exit.
        int entered = 0;
        try {
            for (; entered < filters.size(); entered++) {
                filters.get(entered).enter(node);
            }
            if (node.matches(visitor)) {
                for (RuleNode child : node.getChildren()) {
                    child.matches(this);
                }
            }
        } finally {
            // Exits run in the reverse order of entry: filters A and B give enter A, enter B, exit
            // B, exit A, even when a visitor or a child throws.
            while (entered-- > 0) {
                filters.get(entered).exit(node);
            }
        }
        return true;
    }

    public boolean matches(Experiment experiment) {
        return walk(experiment);
    }

    public boolean matches(ValueSource valueSource) {
        return walk(valueSource);
    }

    public boolean matches(Variant variant) {
        return walk(variant);
    }

    public boolean matches(TargetedValue config) {
        return walk(config);
    }

    public boolean matches(ValueGroup eventData) {
        return walk(eventData);
    }

    public boolean matches(RequestData requestData) {
        return walk(requestData);
    }

    @Override
    public final boolean visit(Experiment experiment) {
        return matches(experiment);
    }

    @Override
    public final boolean visit(ValueSource valueSource) {
        return matches(valueSource);
    }

    @Override
    public final boolean visit(Variant variant) {
        return matches(variant);
    }

    @Override
    public final boolean visit(TargetedValue config) {
        return matches(config);
    }

    @Override
    public final boolean visit(ValueGroup eventData) {
        return matches(eventData);
    }

    @Override
    public final boolean visit(RequestData requestData) {
        return matches(requestData);
    }
}
