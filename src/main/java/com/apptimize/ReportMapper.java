package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** A {@link FilterBase} walk filter: maps each node of type S to the value {@link #getValue} gives inside it. */
abstract class ReportMapper<S, R> {
    private final Class<S> type;
    private final R defaultValue;
    private final List<R> values = new ArrayList<>();

    ReportMapper(Class<S> type, R defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    protected abstract R map(S item);

    R getDefaultValue() {
        return defaultValue;
    }

    /** The value of the innermost node of type S being visited, or the default value outside all of them. */
    R getValue() {
        return values.isEmpty() ? defaultValue : values.get(values.size() - 1);
    }

    void enter(RuleNode node) {
        if (type.isInstance(node)) {
            values.add(map(type.cast(node)));
        }
    }

    void exit(RuleNode node) {
        if (type.isInstance(node)) {
            values.remove(values.size() - 1);
        }
    }
}
