package com.apptimize;

class ClearAndRefreshTask extends BaseTask {
    @Override
    public void run() {
        synchronized (this) {
            parent.outer.pendingTask = null;
            parent.outer.refresh();
        }
    }

    ClearAndRefreshTask(RefreshTimerTask parent) {
        this.parent = parent;
    }

    final RefreshTimerTask parent;
}
