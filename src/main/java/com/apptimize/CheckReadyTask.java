/*
 * Clears a caller-owned flag when the SDK is not initialized, its runtime reports disabled, or the
 * run state is disabled; otherwise the flag is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class CheckReadyTask extends BaseTask {
    /**
     * Shared with the caller, which reads it after run; this task only ever sets it to false.
     */
    final AtomicBoolean returnValue;

    CheckReadyTask(AtomicBoolean atomicBoolean) {
        this.returnValue = atomicBoolean;
    }

    @Override
    public void run() {
        if (!RunState.isInitialized() || Apptimize.runtime != null && !Apptimize.runtime.isEnabled() || RunState.isDisabled()) {
            this.returnValue.set(false);
        }
    }
}
