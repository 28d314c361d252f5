/*
 * Gets a string variable by passing a StringVariableCallback to MainThread.runSync and then
 * returning the final value of the shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableTask extends Provider<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableTask(String defaultValue, String varName, ApptimizeOptions apptimizeOptions) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = apptimizeOptions;
    }

    @Override
    public String provide() {
        // The holder starts with the default, so the default is returned if the callback leaves it
        // unchanged.
        final AtomicReference atomicReference = new AtomicReference(this.defaultValue);
        MainThread.runSync(new StringVariableCallback(this, atomicReference));
        return (String) atomicReference.get();
    }
}
