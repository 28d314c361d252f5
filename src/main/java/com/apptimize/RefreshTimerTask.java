/*
 * On each timer tick, hands a ClearAndRefreshTask built around this task to Executor under
 * ServiceBase's tag.
 */
package com.apptimize;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final ServiceBase service;

    RefreshTimerTask(ServiceBase serviceBase) {
        this.service = serviceBase;
    }

    @Override
    public void run() {
        Executor.execute(ServiceBase.TAG, new ClearAndRefreshTask(this));
    }
}
