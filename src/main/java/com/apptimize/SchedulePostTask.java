/*
 * When run, passes a new scheduled post built on this task to the disk store's schedule method.
 */
package com.apptimize;

class SchedulePostTask extends BaseTask {
    @Override
    public void run() {
        scheduler.schedule(new ScheduledPost(this));
    }

    SchedulePostTask(Listener outer, DiskStore scheduler) {
        this.outer = outer;
        this.scheduler = scheduler;
    }

    final Listener outer;
    final DiskStore scheduler;
}
