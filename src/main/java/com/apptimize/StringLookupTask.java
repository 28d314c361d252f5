/*
 * Gets a string by passing a UserIdCallback to MainThread.runSync and then reading the holder,
 * which stays null if the callback stores nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringLookupTask extends Provider<String> {
    StringLookupTask() {
    }

    @Override
    public String provide() {
        final AtomicReference atomicReference = new AtomicReference(null);
        MainThread.runSync(new UserIdCallback(this, atomicReference));
        return (String) atomicReference.get();
    }
}
