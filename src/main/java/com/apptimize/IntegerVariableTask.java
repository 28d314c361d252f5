/*
 * Gets an int by passing an IntegerVariableCallback to MainThread.runSync and then returning the
 * AtomicInteger the callback can write to.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerVariableTask extends Provider<Integer> {
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntegerVariableTask(int i, String varName, ApptimizeOptions apptimizeOptions) {
        this.defaultValue = i;
        this.varName = varName;
        this.options = apptimizeOptions;
    }

    @Override
    public Integer provide() {
        // The counter starts with the default, so the default is returned if the callback writes
        // nothing.
        final AtomicInteger atomicInteger = new AtomicInteger(this.defaultValue);
        MainThread.runSync(new IntegerVariableCallback(this, atomicInteger));
        return Integer.valueOf(atomicInteger.get());
    }
}
