/*
 * Sets the saver's triggered flag under its lock, then runs the saver's task outside that lock.
 */
package com.apptimize;

class MarkAndRunTask extends BaseTask {
    @Override
    public void run() {
        synchronized (outer.lock) {
            outer.triggered = true;
        }
        outer.task.run();
    }

    MarkAndRunTask(DelayedSaver outer) {
        this.outer = outer;
    }

    final DelayedSaver outer;
}
