package com.apptimize;

/** Process-wide mode switch that ServiceStateTask reads. */
final class StateFlags {
    static volatile int mode;

    private StateFlags() {
    }
}
