package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of the install id that the SDK keeps for this device. */
final class StringResultCallback extends BaseTask {
    final AtomicReference result;

    StringResultCallback(StringResultTask owner, AtomicReference result) {
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.getInstallId());
        }
    }
}
