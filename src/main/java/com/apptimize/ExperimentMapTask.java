/*
 * Gets a Long-keyed map of string-keyed maps by passing an ExperimentMapCallback to
 * MainThread.runSync and then returning the holder's contents.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class ExperimentMapTask extends Provider<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    ExperimentMapTask(ApptimizeOptions apptimizeOptions) {
        this.options = apptimizeOptions;
    }

    @Override
    public Map<Long, Map<String, Object>> provide() {
        // The holder stays null unless the callback fills it.
        final AtomicReference atomicReference = new AtomicReference(null);
        MainThread.runSync(new ExperimentMapCallback(this, atomicReference));
        return (Map) atomicReference.get();
    }
}
