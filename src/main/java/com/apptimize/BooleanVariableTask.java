package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableTask extends Provider<Boolean> {
    final String val$name;
    final ApptimizeOptions val$options;

    BooleanVariableTask(String name, ApptimizeOptions apptimizeOptions) {
        this.val$name = name;
        this.val$options = apptimizeOptions;
    }

    @Override
    public Boolean provide() {
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        MainThread.runSync(new BooleanVariableCallback(this, atomicBoolean));
        return Boolean.valueOf(atomicBoolean.get());
    }
}
