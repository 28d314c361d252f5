package com.apptimize;

import android.os.SystemClock;

public class Clock {
    /**
     * Wall clock time, as seen by currentTimeMillis.
     */
    public long wallClockMillis() {
        return System.currentTimeMillis();
    }
    /**
     * Monotonic clock unaffected by manual time adjustments.
     */
    public long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }
}
