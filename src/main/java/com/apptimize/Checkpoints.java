package com.apptimize;

import android.os.SystemClock;

/** Logs named checkpoints with the milliseconds since the first one, to time the dashboard session. */
final class Checkpoints {
    private static long start = -1;

    private Checkpoints() {
    }

    static synchronized void mark(String name) {
        long now = SystemClock.elapsedRealtime();
        if (start < 0) {
            start = now;
        }
        Logger.debug(Checkpoints.class.getSimpleName(), name + ' ' + (now - start));
    }
}
