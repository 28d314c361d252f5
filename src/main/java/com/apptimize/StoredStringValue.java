package com.apptimize;

/** A dynamic variable's value as stored, with its Java type name; its key leaves the type out. */
class StoredStringValue extends StoredValue {
    static String keyOf(String name) {
        return TargetedValue.format(StoredStringValue.class.getName(), null, name);
    }

    private final Object value;

    StoredStringValue(String name, boolean enabled, RuleLists rules, TargetingRules targeting, Object value) {
        super(name, enabled, rules, targeting);
        // a whole number read back as a Long (JSON, or the state bridge's unwrapJson) is an Integer variable's value
        this.value = value instanceof Long && (Long) value == ((Long) value).intValue() ? Integer.valueOf(((Long) value).intValue()) : value;
    }

    @Override
    protected void writeJson(org.json.JSONObject json) throws org.json.JSONException {
        super.writeJson(json);
        json.put("value", value);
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
