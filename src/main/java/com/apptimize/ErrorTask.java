package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ErrorTask extends Provider<RuntimeException> {
    final ApptimizeTest val$test;
    final String val$testName;
    final ApptimizeOptions val$options;

    ErrorTask(ApptimizeTest apptimizeTest, String testName, ApptimizeOptions apptimizeOptions) {
        this.val$test = apptimizeTest;
        this.val$testName = testName;
        this.val$options = apptimizeOptions;
    }

    @Override
    public RuntimeException provide() {
        final AtomicReference atomicReference = new AtomicReference();
        MainThread.runSync(new ErrorCallback(this, atomicReference));
        return (RuntimeException) atomicReference.get();
    }
}
