package com.apptimize;

/** Debug hooks a debugging host may set (watchdog stack listener, task monitor); trace lines go to Logger. */
final class Log {
    interface StackListener {
        void onStack(String stack);
    }

    interface Monitor {
        void begin(Runnable task);

        void end();
    }

    static final String TAG = Log.class.getSimpleName();
    static volatile StackListener stackListener;
    static volatile int stackIntervalMs;
    static volatile Monitor monitor;

    private Log() {
    }

    static void logStack(String stack) {
        StackListener listener = stackListener;
        if (listener != null) {
            listener.onStack(stack);
        }
    }

    static void write(String line) {
        Logger.debug(TAG, line);
    }

    static void trace(String line) {
        Logger.trace(TAG, line);
    }
}
