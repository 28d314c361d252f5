package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread run of a code-block test: the chosen variant's method, else baseline(); keeps what it threw. */
final class ErrorCallback extends BaseTask {
    final ErrorTask owner;
    final AtomicReference result;

    ErrorCallback(ErrorTask owner, AtomicReference result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.runTest(owner.testName, owner.test));
            return;
        }
        try {
            owner.test.baseline();
        } catch (RuntimeException e) {
            result.set(e);
        }
    }
}
