/*
 * Reads a Double variable through the shared TestRunner into the caller's AtomicReference, which
 * is left as it was when there is no runner, no name or a null value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of a double variable. */
final class DoubleVariableCallback extends BaseTask {
    final DoubleVariableTask owner;
    final AtomicReference result;

    DoubleVariableCallback(DoubleVariableTask owner, AtomicReference result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null && owner.varName != null) {
            Double value = runner.getVariable(ApptimizeVar.of(owner.varName, owner.defaultValue, Double.class));
            if (value != null) {
                result.set(value);
            }
        }
    }
}
