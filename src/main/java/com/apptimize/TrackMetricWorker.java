package com.apptimize;

/** Hands TrackMetricTask's call to the engine once the SDK is set up. */
final class TrackMetricWorker extends BaseTask {
    final TrackMetricTask owner;

    TrackMetricWorker(TrackMetricTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.manager == null) {
            Logger.error(Apptimize.logTag, owner.metricName);
        } else if (owner.metricName != null) {
            Apptimize.manager.setNumber(owner.metricName, owner.value);
        }
    }
}
