/*
 * Bundles what a Condition reads during evaluation: a scope accessor, substitutions, values,
 * flags, records, groups, the TestConfig and a path index. The with* methods build a new context
 * that shares every map and list with this one and replaces a single field, leaving the original
 * unchanged.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// What targeting conditions are evaluated against; the with* methods give changed copies.
class EvalContext {
    private final Accessor scope;
    private final Map<String, Object> substitutions;
    private final Map<String, Object> values;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> records;
    private final Map<String, Set<String>> groups;
    private final TestConfig source;
    private final int pathIndex;

    /**
     * Maps and lists are stored as given, so later changes to them show through every context that
     * shares them.
     */
    EvalContext(Accessor scope, Map<String, Object> substitutions, Map<String, Object> values, Map<String, Boolean> flags,
                List<Map<String, Object>> records, Map<String, Set<String>> groups, TestConfig source, int pathIndex) {
        this.scope = scope;
        this.substitutions = substitutions;
        this.values = values;
        this.flags = flags;
        this.records = records;
        this.groups = groups;
        this.source = source;
        this.pathIndex = pathIndex;
    }

    Accessor getScope() {
        return scope;
    }

    Map<String, Object> getSubstitutions() {
        return substitutions;
    }

    Map<String, Object> getValues() {
        return values;
    }

    // The SDK parameters in force (their URL templates among them).
    TestConfig getSource() {
        return source;
    }

    int getPathIndex() {
        return pathIndex;
    }

    /**
     * Replaces only the flags map; scope, values and the rest stay shared.
     */
    EvalContext withSchedule(Map<String, Boolean> newFlags) {
        return new EvalContext(scope, substitutions, values, newFlags, records, groups, source, pathIndex);
    }

    EvalContext withOptions(Map<String, Set<String>> newGroups) {
        return new EvalContext(scope, substitutions, values, flags, records, newGroups, source, pathIndex);
    }

    /**
     * The argument becomes the pathIndex, later read back by getPathIndex; no other field holds
     * it.
     */
    EvalContext withTimestamp(int timestamp) {
        return new EvalContext(scope, substitutions, values, flags, records, groups, source, timestamp);
    }
}
