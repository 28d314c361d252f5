/*
 * Holds an event name and a numeric value; when run, it schedules a worker built from this task.
 */
package com.apptimize;

final class TrackEventTask extends BaseTask {
    final String eventName;
    final double value;

    TrackEventTask(String str, double d) {
        this.eventName = str;
        this.value = d;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new TrackEventWorker(this));
    }
}
