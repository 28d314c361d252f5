package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableTask extends Provider<Double> {
    final double val$defaultValue;
    final String val$varName;
    final ApptimizeOptions val$options;

    DoubleVariableTask(double d, String varName, ApptimizeOptions apptimizeOptions) {
        this.val$defaultValue = d;
        this.val$varName = varName;
        this.val$options = apptimizeOptions;
    }

    @Override
    public Double provide() {
        final AtomicReference atomicReference = new AtomicReference(Double.valueOf(this.val$defaultValue));
        MainThread.runSync(new DoubleVariableCallback(this, atomicReference));
        return (Double) atomicReference.get();
    }
}
