package com.apptimize;

/** Process-wide switch that Base64OutputStream's write loops read and flip. */
final class ControlFlags {
    static volatile boolean toggle;

    private ControlFlags() {
    }
}
