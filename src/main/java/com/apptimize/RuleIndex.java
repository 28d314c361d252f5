package com.apptimize;

import java.util.Map;

// Indexes saved bindings by key: the value and the experiment that set it.
final class RuleIndex {
    static void addEntry(EntryRecord entry, Map<String, StoredValue> values, Map<String, Long> experiments) {
        values.put(entry.key, entry.value);
        experiments.put(entry.key, entry.meta.getId());
    }
}
