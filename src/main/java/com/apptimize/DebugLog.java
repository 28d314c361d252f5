package com.apptimize;

import java.io.PrintStream;

/** The SDK's debug trace of enrollments and events; also printed to {@link #p} when one is set. */
final class DebugLog {
    static volatile PrintStream p;

    private DebugLog() {
    }

    static void a(String line) {
        PrintStream out = p;
        if (out != null) {
            out.println(line);
        }
        Logger.debug(DataStore.TAG, line);
    }
}
