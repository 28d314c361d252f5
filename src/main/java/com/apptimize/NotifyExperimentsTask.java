/*
 * Holds an experiments-processed listener and, when run, passes a worker built from this task to
 * the scheduler's submit method.
 */
package com.apptimize;

final class NotifyExperimentsTask extends BaseTask {
    final Apptimize.OnExperimentsProcessedListener listener;

    NotifyExperimentsTask(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.listener = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        TaskScheduler.submit(new NotifyExperimentsWorker(this));
    }
}
