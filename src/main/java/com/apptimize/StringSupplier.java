/*
 * Returns the String that a StringFetchTask stores in a shared AtomicReference when run through
 * MainThread.runSync, or null if unset.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringSupplier extends DebugFlags<String> {
    @Override
    public String compute() {
        final AtomicReference<String> value = new AtomicReference<String>(null);

        MainThread.runSync(new StringFetchTask(this, value));

        return value.get();
    }
}
