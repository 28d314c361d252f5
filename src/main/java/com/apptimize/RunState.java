package com.apptimize;

import android.content.Context;

import java.util.Properties;

/** The SDK's process-wide run state: initialised, disabled, suspended (a process other than the app's main one). */
final class RunState {
    private static volatile boolean initialized;
    private static volatile boolean disabled;
    private static volatile boolean suspended;

    private RunState() {
    }

    static boolean isInitialized() { return initialized; }
    static boolean isDisabled() { return disabled; }
    static boolean isSuspended() { return suspended; }

    static void disable() {
        disabled = true;
    }

    /** Checks the setup's environment: an app key is given, and QA logs only in a debuggable app. */
    static boolean verifyEnvironment(Context context, AppAgent agent, boolean enableQALogs, Properties config, Properties overrides) {
        String appKey = Apptimize.manager != null ? Apptimize.manager.getSdkKey() : TestRunner.getAppKey(config);
        if (appKey == null || appKey.trim().length() == 0) {
            return false;
        }
        return !enableQALogs || StorageLocator.isDebuggable(context, agent);
    }

    static void prepare() {
        initialized = false;
        suspended = false;
    }

    static void configure(AppAgent agent, Context context, Properties config, Properties overrides) {
        suspended = agent == null || agent.getClientManager() == null || !agent.getClientManager().isInProcess();
        if (TestRunner.isLoggingEnabled(overrides)) {
            Logger.level = android.util.Log.VERBOSE;
        }
        initialized = agent != null;
    }
}
