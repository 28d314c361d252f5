package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of the app key that the SDK was set up with. */
final class StringFetchTask extends BaseTask {
    final AtomicReference<String> result;

    StringFetchTask(StringSupplier owner, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.getSdkKey());
        }
    }
}
