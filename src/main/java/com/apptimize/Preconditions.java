package com.apptimize;

/** Trace-level checks and notes of the SDK's state machine. */
final class Preconditions {
    static final String TAG = Preconditions.class.getSimpleName();

    private Preconditions() {
    }

    static void checkState(String msg) {
        Logger.trace(TAG, msg);
    }

    static void log(String msg, Object value) {
        Logger.trace(TAG, msg + value);
    }

    /** Warns when the value is missing, else traces it. */
    static void check(String msg, Object value) {
        if (value == null) {
            Logger.warn(TAG, msg);
        } else {
            log(msg, value);
        }
    }
}
