package com.apptimize;

/** This process's link to ApptimizeService, which keeps the state that all the app's processes share. */
abstract class BaseClient {
    public abstract int getProcessId();

    public abstract void bind();

    /** Sends a bridged call (event) on the store named storeKey to the service. */
    public abstract void queueEvent(String event, String storeKey, long checksum, Object[] args);

    /** Sends a call that only the service's process carries out (on the store named storeKey). */
    public abstract void recordEvent(String event, String storeKey, long checksum, Object[] args);

    public abstract void setListener(ClientListener listener);

    public abstract void requestSync();

    public abstract void sendHeartbeat();

    public abstract void sendShutdown();
}
