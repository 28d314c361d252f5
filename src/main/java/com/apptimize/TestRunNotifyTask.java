/*
 * Calls the test-run listener with the test info and converts the boolean first-run flag into the
 * IsFirstTestRun enum.
 */
package com.apptimize;

class TestRunNotifyTask extends BaseTask {
    final DataStore manager;

    final boolean firstRun;

    /**
     * Must be non-null, because run() calls it without a check.
     */
    final Apptimize.OnTestRunListener onTestRunListenerCopy;

    final ApptimizeTestInfo testInfo;

    TestRunNotifyTask(final DataStore m, final Apptimize.OnTestRunListener callback, final ApptimizeTestInfo ti, final boolean firstRun) {
        this.manager = m;
        this.onTestRunListenerCopy = callback;
        this.testInfo = ti;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // true maps to YES and false to NO; the listener never sees the raw boolean.
        onTestRunListenerCopy.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
