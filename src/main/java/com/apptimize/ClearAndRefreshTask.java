/*
 * Holding the service's monitor, clears its pending-task field and then refreshes it, so other
 * code locking the service sees both as one step.
 */
package com.apptimize;

class ClearAndRefreshTask extends BaseTask {
    @Override
    public void run() {
        synchronized (parent.service) {
            parent.service.pendingTask = null;
            parent.service.refresh();
        }
    }

    ClearAndRefreshTask(RefreshTimerTask parent) {
        this.parent = parent;
    }

    final RefreshTimerTask parent;
}
