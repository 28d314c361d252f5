/*
 * Stores a code-block test's variant method name; it is both the value reported and an extra
 * "method" field that writeJson adds after the fields StoredValue writes.
 */
package com.apptimize;

/** A code-block test's value: the name of the variant method to run. */
class NamedTestValue extends StoredValue {
    private final String methodName;

    NamedTestValue(String name, String methodName, boolean enabled, RuleLists rules, TargetingRules targeting) {
        super(name, enabled, rules, targeting);
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }

    @Override
    public Object getType() {
        return TestRunner.codeBlockType();
    }

    @Override
    public Object getValue() {
        return methodName;
    }

    @Override
    protected void writeJson(org.json.JSONObject json) throws org.json.JSONException {
        super.writeJson(json);
        json.put("method", methodName);
    }
}
