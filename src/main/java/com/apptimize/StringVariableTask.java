package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableTask extends Provider<String> {
    final String val$defaultValue;
    final String val$varName;
    final ApptimizeOptions val$options;

    StringVariableTask(String defaultValue, String varName, ApptimizeOptions apptimizeOptions) {
        this.val$defaultValue = defaultValue;
        this.val$varName = varName;
        this.val$options = apptimizeOptions;
    }

    @Override
    public String provide() {
        final AtomicReference atomicReference = new AtomicReference(this.val$defaultValue);
        MainThread.runSync(new StringVariableCallback(this, atomicReference));
        return (String) atomicReference.get();
    }
}
