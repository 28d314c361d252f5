/*
 * Reads a string variable on the main thread and hands the value back through a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of a string variable. */
final class StringVariableCallback extends BaseTask {
    final StringVariableTask owner;
    final AtomicReference result;

    StringVariableCallback(StringVariableTask owner, AtomicReference result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        // With no manager or no variable name, result is left unset, so the caller sees whatever
        // value it held before.
        if (runner != null && owner.varName != null) {
            // The variable is built from the task's name and default value, so the manager returns
            // the default when nothing else applies.
            result.set(runner.getVariable(ApptimizeVar.of(owner.varName, owner.defaultValue, String.class)));
        }
    }
}
