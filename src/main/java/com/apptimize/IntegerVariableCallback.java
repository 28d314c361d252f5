/*
 * Reads an integer variable through the test runner on the main thread and leaves it in an
 * AtomicInteger shared with the caller.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Main-thread read of an integer variable. */
final class IntegerVariableCallback extends BaseTask {
    final IntegerVariableTask owner;
    final AtomicInteger result;

    IntegerVariableCallback(IntegerVariableTask owner, AtomicInteger result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        // With no runner, no variable name or a null value, result keeps whatever it held before.
        if (runner != null && owner.varName != null) {
            Integer value = runner.getVariable(ApptimizeVar.of(owner.varName, owner.defaultValue, Integer.class));
            if (value != null) {
                result.set(value);
            }
        }
    }
}
