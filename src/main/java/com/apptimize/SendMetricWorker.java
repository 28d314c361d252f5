package com.apptimize;

/** Hands SendMetricTask's call to the engine once the SDK is set up. */
final class SendMetricWorker extends BaseTask {
    final SendMetricTask owner;

    SendMetricWorker(SendMetricTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.manager == null) {
            Logger.error(Apptimize.logTag, owner.metricName);
        } else if (owner.metricName != null) {
            Apptimize.manager.setCustomerKey(owner.metricName);
        }
    }
}
