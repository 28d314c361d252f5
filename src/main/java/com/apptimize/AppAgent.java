/*
 * Holds the three collaborators given to its constructor, plus a Dispatcher and a ThreadGuard it
 * creates itself, and hands them out through getters. Several getters are aliases that return the
 * same object. The ClientManager is made only by attach, so getClientManager, getRuntime,
 * getController and getMessenger give null until attach has run.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;
import android.os.Messenger;

/** The engine context: the event bus, the clock/dispatcher, server-driven settings and the process link. */
final class AppAgent {
    static int controlFlag;
    private final SettingsStore bus;
    private final Scheduler scheduler;
    private final SettingsSnapshot settings;
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * volatile so that a manager set by attach on one thread is seen by getters on other threads.
     */
    private volatile ClientManager clientManager;
    private final ThreadGuard threadGuard = new ThreadGuard(this);

    /** Warns (once per thread) when the SDK's disk work is done on the app's main thread. */
    static final class ThreadGuard {
        private final BooleanThreadLocal warned;

        ThreadGuard(AppAgent agent) {
            warned = new BooleanThreadLocal(agent);
        }

        void check() {
            // Only the main looper's thread is checked. The flag lives in a thread-local, so the
            // main thread warns at most once per guard.
            if (Looper.myLooper() == Looper.getMainLooper() && !warned.get()) {
                warned.set(Boolean.TRUE);
                Logger.warn(Apptimize.logTag, Thread.currentThread().getName());
            }
        }
    }

    AppAgent(SettingsStore bus, Scheduler scheduler, SettingsSnapshot settings) {
        this.bus = bus;
        this.scheduler = scheduler;
        this.settings = settings;
    }

    /** Binds the engine to the app; the process link needs the app's context. */
    void attach(Context context) {
        // Repeated attach calls keep the first manager and ignore later contexts.
        if (clientManager == null) {
            clientManager = new ClientManager(context, this);
        }
    }

    SettingsStore getErrorReporter() { return bus; }
    SettingsStore getEventReporter() { return bus; }
    SettingsStore getEventDispatcher() { return bus; }
    SettingsStore getEventBus() { return bus; }
    SettingsStore getEventQueue() { return bus; }

    Scheduler getDelayedTaskFactory() { return scheduler; }
    Dispatcher getDispatcher() { return dispatcher; }

    ThreadGuard getThreadGuard() { return threadGuard; }

    SettingsSnapshot getSettings() { return settings; }
    SettingsSnapshot getMetadataConfig() { return settings; }
    SettingsSnapshot getEnvironment() { return settings; }

    ClientManager getClientManager() { return clientManager; }
    ClientManager getRuntime() { return clientManager; }
    ClientManager getController() { return clientManager; }

    Messenger getMessenger() {
        // null until attach has created the manager.
        return clientManager == null ? null : clientManager.getMessenger();
    }
}
