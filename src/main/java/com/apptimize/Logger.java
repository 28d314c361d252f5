/*
 * Filters and writes the SDK's log lines: every helper funnels into print, which drops lines below
 * the shared volatile level, appends the throwable's stack trace, and hands the result to
 * android.util.Log.println. The helpers only pick a priority, and several names share one; for
 * example, trace and verbose both map to VERBOSE, while critical and fatal map to ASSERT.
 */
package com.apptimize;

import android.util.Log;

/** The SDK's log: lines at or above {@link #level} go to android.util.Log. */
final class Logger {
    /**
     * Volatile so a level change made on one thread applies to later calls on other threads; the
     * INFO default hides VERBOSE and DEBUG lines.
     */
    static volatile int level = Log.INFO;
    static final String TAG = "";

    private Logger() {
    }

    /**
     * Android priorities rise from VERBOSE to ASSERT, so with level INFO an INFO, WARN or ERROR
     * line passes and a DEBUG line does not.
     */
    static boolean isLoggable(int priority) {
        return priority >= level;
    }

    static void print(int priority, String tag, String msg, Throwable t) {
        if (!isLoggable(priority)) {
            return;
        }
        // Keeps println from ever receiving a null message; the stack trace, when present, goes
        // after a newline.
        String line = msg == null ? "" : msg;
        if (t != null) {
            line = line + '\n' + Log.getStackTraceString(t);
        }
        // A null tag falls back to this class's own TAG.
        Log.println(priority, tag == null ? TAG : tag, line);
    }

    static void verbose(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }
    static void trace(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }
    static void trace(String tag, String msg, Throwable t) { print(Log.VERBOSE, tag, msg, t); }
    static void debug(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    static void debug(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }
    static void info(String tag, String msg) { print(Log.INFO, tag, msg, null); }
    static void info(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }
    static void notice(String tag, String msg) { print(Log.INFO, tag, msg, null); }
    static void notice(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }
    static void warn(String tag, String msg) { print(Log.WARN, tag, msg, null); }
    static void warn(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }
    static void warning(String tag, String msg) { print(Log.WARN, tag, msg, null); }
    static void warnWithCause(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }
    static void error(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    static void error(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    static void errorWithCause(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    static void severe(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    static void severe(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    static void critical(String tag, String msg, Throwable t) { print(Log.ASSERT, tag, msg, t); }
    static void fatal(String tag, String msg, Throwable t) { print(Log.ASSERT, tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    /**
     * Overloads without a tag argument log under this class's TAG at DEBUG.
     */
    static void log(String msg) { print(Log.DEBUG, TAG, msg, null); }
    static void log(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    static void logTiming(String msg) { print(Log.DEBUG, TAG, msg, null); }
}
