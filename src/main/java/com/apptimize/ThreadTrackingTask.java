/*
 * Runs the parent's runnable while recording the current thread as the collector's active thread.
 * When a monitor is set, the run is wrapped in its begin and end calls.
 */
package com.apptimize;

class ThreadTrackingTask extends BaseTask {
    @Override
    public void run() {
        synchronized (this) {
            Thread lastThread = parent.outer.activeThread;
            parent.outer.activeThread = Thread.currentThread();
            try {
                if (Log.monitor != null) {
                    Log.monitor.begin(parent.runnable);
                }
                parent.runnable.run();
            } finally {
                if (Log.monitor != null) {
                    Log.monitor.end();
                }
                parent.outer.activeThread = lastThread;
            }
        }
    }

    ThreadTrackingTask(ThreadDumpCollector parent) {
        this.parent = parent;
    }

    final ThreadDumpCollector parent;
}
