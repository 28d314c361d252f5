package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class CheckReadyTask extends BaseTask {
    final AtomicBoolean returnValue;

    CheckReadyTask(AtomicBoolean atomicBoolean) {
        this.returnValue = atomicBoolean;
    }

    @Override
    public void run() {
        if (!db.isInitialized() || Apptimize.runtime != null && !Apptimize.runtime.isEnabled() || db.isDisabled()) {
            this.returnValue.set(false);
        }
    }
}
