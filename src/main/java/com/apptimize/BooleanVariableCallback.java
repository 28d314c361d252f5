package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** Main-thread read of a feature flag (a boolean variable that is off by default). */
final class BooleanVariableCallback extends BaseTask {
    final BooleanVariableTask owner;
    final AtomicBoolean result;

    BooleanVariableCallback(BooleanVariableTask owner, AtomicBoolean result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null && owner.val$name != null) {
            result.set(Boolean.TRUE.equals(runner.getVariable(ApptimizeVar.of(owner.val$name, Boolean.FALSE, Boolean.class))));
        }
    }
}
