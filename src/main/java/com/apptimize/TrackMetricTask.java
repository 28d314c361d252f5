/*
 * Holds a metric name and a numeric value; when run, it schedules a worker built from this task.
 */
package com.apptimize;

final class TrackMetricTask extends BaseTask {
    final String metricName;
    final double value;

    TrackMetricTask(String str, double d) {
        this.metricName = str;
        this.value = d;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new TrackMetricWorker(this));
    }
}
