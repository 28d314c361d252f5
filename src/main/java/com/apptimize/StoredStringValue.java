package com.apptimize;

/**
 * A dynamic variable's value as stored, with the type it was stored as (the Java type name of the value).
 * Its key leaves the type out, so that a variable asked for with another type is found and reported as a mismatch.
 */
class StoredStringValue extends StoredValue {
    static String keyOf(String name) {
        return Config3.format(StoredStringValue.class.getName(), null, name);
    }

    private final Object value;

    StoredStringValue(String name, boolean enabled, RuleLists rules, TargetingRules targeting, Object value) {
        super(name, enabled, rules, targeting);
        this.value = value;
    }

    String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String format() {
        return keyOf(name);
    }

    @Override
    public Object getType() {
        return value == null ? null : value.getClass().getName();
    }

    @Override
    public Object getValue() {
        return value;
    }
}
