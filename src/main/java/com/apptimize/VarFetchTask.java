/*
 * Reads a dynamic variable's current value: it takes the supplier's variable and asks the global
 * TestRunner for the value, or uses the default when no runner is set. It stores that value on the
 * variable and publishes the variable through the shared AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of an ApptimizeVar's value from the applied state. */
final class VarFetchTask extends BaseTask {
    final ApptimizeVarSupplier owner;
    final AtomicReference<ApptimizeVar> result;

    VarFetchTask(ApptimizeVarSupplier owner, AtomicReference<ApptimizeVar> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar var = owner.apptimizeVar;
        TestRunner runner = Apptimize.manager;
        var.current = runner == null ? var.defaultValue : runner.getVariable(var);
        result.set(var);
    }
}
