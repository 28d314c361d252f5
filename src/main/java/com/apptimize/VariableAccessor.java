package com.apptimize;

/** Reads the parts of an ApptimizeVar that the engine and the dashboard link need. */
final class VariableAccessor {
    private VariableAccessor() {
    }

    static Object getDefaultValue(ApptimizeVar<?> var) { return var.defaultValue; }
    static Object getType(ApptimizeVar<?> var) { return var.type.getName(); }
    static String getKeyName(ApptimizeVar<?> var) { return var.name; }
    static String getExpectedValue(ApptimizeVar<?> var) { return var.expectedValue; }

    static String getKey(ApptimizeVar<?> var) {
        return StoredStringValue.keyOf(var.name);
    }
}
