package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerVariableTask extends Provider<Integer> {
    final int val$defaultValue;
    final String val$varName;
    final ApptimizeOptions val$options;

    IntegerVariableTask(int i, String varName, ApptimizeOptions apptimizeOptions) {
        this.val$defaultValue = i;
        this.val$varName = varName;
        this.val$options = apptimizeOptions;
    }

    @Override
    public Integer provide() {
        final AtomicInteger atomicInteger = new AtomicInteger(this.val$defaultValue);
        MainThread.runSync(new IntegerVariableCallback(this, atomicInteger));
        return Integer.valueOf(atomicInteger.get());
    }
}
