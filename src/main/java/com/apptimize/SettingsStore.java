/*
 * Keeps the last reports posted to the engine and logs each one as it arrives. post stores a
 * report as an array whose first element is the type and whose rest are the details, and
 * getReports hands readers a copy taken under the same lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's event bus: errors, diagnostics and core events are posted here, logged and kept for readers. */
final class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();
    /**
     * Once 100 reports are held, each new one drops the oldest, so memory stays bounded.
     */
    private static final int LIMIT = 100;
    private final List<Object[]> reports = new ArrayList<Object[]>();

    void post(Object type, Object... details) {
        Object[] report = new Object[details.length + 1];
        report[0] = type;
        System.arraycopy(details, 0, report, 1, details.length);
        synchronized (reports) {
            if (reports.size() == LIMIT) {
                reports.remove(0);
            }
            reports.add(report);
        }
        // Only a Throwable in the last detail makes the log line an error with that cause; any
        // other report is logged at debug level.
        Throwable cause = details.length > 0 && details[details.length - 1] instanceof Throwable ? (Throwable) details[details.length - 1] : null;
        Logger.print(cause != null ? android.util.Log.ERROR : android.util.Log.DEBUG, TAG, String.valueOf(type), cause);
    }

    void report(Object type, Object... details) { post(type, details); }
    void dispatch(Object type, Object... details) { post(type, details); }

    List<Object[]> getReports() {
        synchronized (reports) {
            // The copy is taken under the lock, so a reader never sees the list while post changes
            // it.
            return Collections.unmodifiableList(new ArrayList<Object[]>(reports));
        }
    }
}
