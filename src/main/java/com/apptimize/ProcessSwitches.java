package com.apptimize;

/** Process-wide switches: keep the log cache on external storage; record the view setters that hooks see. */
final class ProcessSwitches {
    static volatile boolean useExternalStorage;
    static volatile boolean enabled;

    private ProcessSwitches() {
    }
}
