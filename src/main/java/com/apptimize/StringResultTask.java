/*
 * Gets a string by passing a StringResultCallback to MainThread.runSync and then reading the
 * holder. The holder starts null, and that null is returned if the callback never sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringResultTask extends Provider<String> {
    StringResultTask() {
    }

    @Override
    public String provide() {
        final AtomicReference atomicReference = new AtomicReference(null);
        MainThread.runSync(new StringResultCallback(this, atomicReference));
        return (String) atomicReference.get();
    }
}
