package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of the experiment history (experiment id to its details). */
final class ExperimentMapCallback extends BaseTask {
    final AtomicReference result;

    ExperimentMapCallback(ExperimentMapTask owner, AtomicReference result) {
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.getHistory());
        }
    }
}
