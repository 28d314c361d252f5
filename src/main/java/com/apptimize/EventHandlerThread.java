package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** A looper thread for the events of its owner. */
class EventHandlerThread extends HandlerThread {
    EventHandlerThread(Object owner) {
        super(owner.getClass().getSimpleName());
        setDaemon(true);
    }

    Looper looper() {
        return getLooper();
    }

    boolean isStarted() {
        return isAlive();
    }

    /** Throws unless called on this thread. */
    void checkCurrent() {
        if (Thread.currentThread() != this) {
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }
}
