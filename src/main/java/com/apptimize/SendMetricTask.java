/*
 * Carries a metric name and, when run, submits a worker built from itself to the scheduler.
 */
package com.apptimize;

final class SendMetricTask extends BaseTask {
    final String metricName;

    SendMetricTask(String str) {
        this.metricName = str;
    }

    @Override
    public void run() {
        TaskScheduler.submit(new SendMetricWorker(this));
    }
}
