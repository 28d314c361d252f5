/*
 * Gets a RuntimeException for a named test by passing an ErrorCallback to MainThread.runSync and
 * then returning whatever the callback stored in a shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ErrorTask extends Provider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ErrorTask(ApptimizeTest apptimizeTest, String testName, ApptimizeOptions apptimizeOptions) {
        this.test = apptimizeTest;
        this.testName = testName;
        this.options = apptimizeOptions;
    }

    @Override
    public RuntimeException provide() {
        // The holder starts empty, so null is returned if the callback stores nothing.
        final AtomicReference atomicReference = new AtomicReference();
        MainThread.runSync(new ErrorCallback(this, atomicReference));
        return (RuntimeException) atomicReference.get();
    }
}
