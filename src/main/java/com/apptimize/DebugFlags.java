package com.apptimize;

/** A value computed on demand (on the main thread where callers need it); {@link #enabled} is a shared switch. */
abstract class DebugFlags<T> {
    static volatile boolean enabled;

    public abstract T compute();
}
