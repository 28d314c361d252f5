/*
 * Keeps one named background RefreshThread running while the app is in the foreground, started and
 * stopped by ForegroundTracker callbacks, and builds text reports of live threads' stack traces.
 * splitStackTraces gathers every thread's trace and adds the main thread when the snapshot lacks
 * it. It sorts threads with THREAD_ORDER and formats the chosen threads and the rest into the two
 * strings of a StackTraceReport. The helpers read Apptimize.watchdogFlag on each call; when it is
 * nonzero, each of their loops stops after its first entry.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class MainThreadWatchdog implements ForegroundListener {
    static final String TAG;
    private RefreshThread watchdogThread = null;
    /**
     * Static, so each newly constructed watchdog replaces the agent of any earlier one.
     */
    static AppAgent agent;
    private static Comparator<Thread> THREAD_ORDER;
    private static final String[] strings;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
        TAG = MainThreadWatchdog.class.getSimpleName();
        THREAD_ORDER = new ThreadNameComparator();
    }

    /**
     * Registers for foreground changes and starts the thread at once if the app is already in the
     * foreground.
     */
    public MainThreadWatchdog(AppAgent context, ForegroundTracker callback) {
        Logger.debug(TAG, strings[4]);
        agent = context;
        if (callback == null) {
            startWatchdog();
            if (Apptimize.watchdogFlag == 0) {
                return;
            }
        }
        callback.addListener(this);
        if (!callback.isInBackground()) {
            startWatchdog();
        }
    }

    @Override
    public void onBackground() {
        stopWatchdog();
    }

    @Override
    public void onForeground(Activity activity) {
        startWatchdog();
    }

    private void startWatchdog() {
        // The null check keeps repeated foreground events from starting a second thread.
        if (this.watchdogThread == null) {
            Logger.debug(TAG, strings[1]);
            this.watchdogThread = new RefreshThread(this, 5000, null);
            this.watchdogThread.setName(strings[2]);
            this.watchdogThread.start();
        }
    }

    private void stopWatchdog() {
        if (this.watchdogThread != null) {
            Logger.debug(TAG, strings[0]);
            // Interrupting asks the thread to end; clearing the field lets the next onForeground
            // start a fresh one.
            this.watchdogThread.interrupt();
            this.watchdogThread = null;
        }
    }

    // Splits the stack traces of all live threads into those whose id is in the given set and the rest.
    private static StackTraceReport splitStackTraces(Set<Long> set) {
        int flag = Apptimize.watchdogFlag;
        Thread thread = null;
        if (Looper.getMainLooper() != null) {
            thread = Looper.getMainLooper().getThread();
        }
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        // Ensures the main thread's trace appears in the report even when the getAllStackTraces
        // snapshot left it out.
        if (thread != null && !allStackTraces.containsKey(thread)) {
            allStackTraces.put(thread, thread.getStackTrace());
        }
        // TreeMaps ordered by THREAD_ORDER give both reports a stable thread order; threads the
        // comparator ranks equal keep only one entry.
        Map<Thread, StackTraceElement[]> selected = new TreeMap<>(THREAD_ORDER);
        Map<Thread, StackTraceElement[]> others = new TreeMap<>(THREAD_ORDER);
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            // Threads with no frames are left out of both maps.
            if (entry.getValue() != null && entry.getValue().length > 0) {
                // Ids are compared as Long; with a set holding only the main thread's id, the main
                // thread goes to selected and every other thread with frames goes to others.
                if (set.contains(entry.getKey().getId())) {
                    selected.put(entry.getKey(), entry.getValue());
                    if (flag != 0) {
                        others.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    others.put(entry.getKey(), entry.getValue());
                }
            }
            if (flag != 0) {
                break;
            }
        }
        return new StackTraceReport(formatStackTraces(selected, thread), formatStackTraces(others, thread));
    }

    private static String formatStackTraces(Map<Thread, StackTraceElement[]> map, Thread thread) {
        int flag = Apptimize.watchdogFlag;
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length > 0) {
                // Identity comparison marks the main thread's block with an extra prefix.
                if (entry.getKey() == thread) {
                    stringBuilder.append("");
                }
                stringBuilder.append(describeThread(entry.getKey()));
                stringBuilder.append("");
                stringBuilder.append(formatStackTrace(entry.getValue()));
                stringBuilder.append("");
            }
            if (flag != 0) {
                break;
            }
        }
        return stringBuilder.toString();
    }

    private static String describeThread(Thread thread) {
        // A thread named "main" in the RUNNABLE state gives "main RUNNABLE".
        return thread.getName() + " " + thread.getState();
    }

    private static String formatStackTrace(StackTraceElement[] stack) {
        int flag = Apptimize.watchdogFlag;
        if (stack == null || stack.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = stack.length;
        int i = 0;
        while (i < length) {
            StackTraceElement stackTraceElement = stack[i];
            // The separator from strings[3] goes between frames only, never before the first.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(strings[3]);
            }
            stringBuilder.append(stackTraceElement.toString());
            i++;
            if (flag != 0) {
                break;
            }
        }
        return stringBuilder.toString();
    }

    static StackTraceReport stackTraceReport(Set set) {
        return splitStackTraces(set);
    }

    static String threadDescription(Thread thread) {
        return describeThread(thread);
    }
}
