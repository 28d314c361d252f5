/*
 * Gets a double by passing a DoubleVariableCallback to MainThread.runSync and then returning the
 * holder's value, which the callback can replace.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableTask extends Provider<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariableTask(double d, String varName, ApptimizeOptions apptimizeOptions) {
        this.defaultValue = d;
        this.varName = varName;
        this.options = apptimizeOptions;
    }

    @Override
    public Double provide() {
        // The holder starts with the default, so the default is returned if the callback leaves it
        // unchanged.
        final AtomicReference atomicReference = new AtomicReference(Double.valueOf(this.defaultValue));
        MainThread.runSync(new DoubleVariableCallback(this, atomicReference));
        return (Double) atomicReference.get();
    }
}
