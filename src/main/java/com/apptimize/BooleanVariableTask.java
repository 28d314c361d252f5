/*
 * Gets a boolean by passing a BooleanVariableCallback to MainThread.runSync and then reading the
 * shared holder the callback can write to.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableTask extends Provider<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanVariableTask(String name, ApptimizeOptions apptimizeOptions) {
        this.name = name;
        this.options = apptimizeOptions;
    }

    @Override
    public Boolean provide() {
        // The holder starts as false, so false is returned if the callback never sets it.
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        MainThread.runSync(new BooleanVariableCallback(this, atomicBoolean));
        return Boolean.valueOf(atomicBoolean.get());
    }
}
