package com.apptimize;

/** A dynamic variable: its value comes from the applied state, else the default. */
public final class ApptimizeVar<T> {
    final String name;
    final T defaultValue;
    final Class<T> type;
    final String expectedValue;
    volatile T current;

    private ApptimizeVar(String name, T defaultValue, Class<T> type, String expectedValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
        this.expectedValue = expectedValue;
        this.current = defaultValue;
    }

    /** A lookup of the facade's typed calls; declared variables (the create methods) are also listed to the dashboard. */
    static <T> ApptimizeVar<T> of(String name, T defaultValue, Class<T> type) {
        return new ApptimizeVar<T>(name, defaultValue, type, null);
    }

    private static <T> ApptimizeVar<T> declare(ApptimizeVar<T> var) {
        VariableRegistry.register(var);
        TestRunner runner = Apptimize.manager;
        ChangeListener channel = runner == null ? null : runner.getCallbacks();
        if (channel != null && channel.isReady()) {
            channel.sendVariables();
        }
        return var;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return declare(of(name, defaultValue, String.class));
    }

    /** A string variable that takes the stored value only when it equals {@code expectedValue}. */
    public static ApptimizeVar<String> createExpected(String name, String defaultValue, String expectedValue) {
        return declare(new ApptimizeVar<String>(name, defaultValue, String.class, expectedValue));
    }

    public String name() {
        return name;
    }

    /** The value of the applied state (read on the main thread), else the default. */
    public T value() {
        ApptimizeVar<T> fetched = Apptimize.fetchVariable(this);
        return fetched == null ? defaultValue : fetched.current;
    }
}
