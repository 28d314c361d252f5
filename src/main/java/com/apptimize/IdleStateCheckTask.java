/*
 * Calls the service's idle handler only if its state is still IDLE once the service's monitor is
 * held.
 */
package com.apptimize;

class IdleStateCheckTask extends BaseTask {
    @Override
    public void run() {
        synchronized (outer) {
            if (outer.state == ServiceState.IDLE) {
                outer.handleIdle();
            }
        }
    }

    IdleStateCheckTask(ServiceBase outer) {
        this.outer = outer;
    }

    final ServiceBase outer;
}
