package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** Main-thread read of a feature flag: on when its boolean variable or the metadata's flag schedule says so. */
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
        if (runner != null && owner.name != null) {
            result.set(Boolean.TRUE.equals(runner.getVariable(ApptimizeVar.of(owner.name, Boolean.FALSE, Boolean.class)))
                    || Boolean.TRUE.equals(runner.getDataStore().getFeatureFlags().get(owner.name)));
        }
    }
}
