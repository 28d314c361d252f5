/*
 * Hands a VarFetchTask to MainThread.runSync and returns whatever that task left in the shared
 * AtomicReference, which stays null if the task never sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVarSupplier extends DebugFlags {
    final ApptimizeVar apptimizeVar;

    ApptimizeVarSupplier(final ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar compute() {
        AtomicReference<ApptimizeVar> value = new AtomicReference<>();

        MainThread.runSync(new VarFetchTask(this, value));

        return value.get();
    }
}
