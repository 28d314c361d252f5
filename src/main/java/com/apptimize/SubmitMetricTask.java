/*
 * Holds a metric name and value; run submits a MetricSubmitTask that records them through the
 * manager.
 */
package com.apptimize;

final class SubmitMetricTask extends BaseTask {
    final String metricName;
    final double value;

    SubmitMetricTask(String str, double d) {
        this.metricName = str;
        this.value = d;
    }

    @Override
    public void run() {
        TaskScheduler.submit(new MetricSubmitTask(this));
    }
}
