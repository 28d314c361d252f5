package com.apptimize;

import java.io.PrintStream;

/** The SDK's debug trace of enrollments and events; also printed to {@link #stream} when one is set. */
final class DebugLog {
    static volatile PrintStream stream;

    private DebugLog() {
    }

    static void println(String line) {
        PrintStream out = stream;
        if (out != null) {
            out.println(line);
        }
        Logger.debug(DataStore.TAG, line);
    }
}
