/*
 * Holds an enrollment-change listener and, when run, hands a worker built from this task to the
 * scheduler's schedule method.
 */
package com.apptimize;

final class NotifyEnrollmentTask extends BaseTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;

    NotifyEnrollmentTask(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        this.listener = onTestEnrollmentChangedListener;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new NotifyEnrollmentWorker(this));
    }
}
