/*
 * Lazily starts one shared daemon HandlerThread on the first getInstance call; the synchronized
 * getter keeps concurrent first calls from starting two threads, and getLooper returns that
 * thread's Looper.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** The one background Looper thread on which the SDK's Messenger handlers run. */
final class ThreadProvider {
    private static ThreadProvider instance;
    private final HandlerThread thread;

    private ThreadProvider() {
        thread = new HandlerThread(ThreadProvider.class.getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized ThreadProvider getInstance() {
        if (instance == null) {
            instance = new ThreadProvider();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
