package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.Properties;

/** The SDK's runtime settings from setup (app key, server, intervals, switches); gates the facade's calls. */
final class ConfigSource {
    private final String appKey;
    private final String serverUrl;
    private final Long pollIntervalMs;
    private final Long syncIntervalMs;
    private final boolean trackingEnabled;
    private final boolean loggingEnabled;
    private final Properties properties;
    private volatile AppAgent agent;
    private volatile ResponseProcessor metadata;
    /** The visual tracker's main-thread scheduler and image cache (the image cache also pre-loads metadata). */
    final DiskStore diskStore = new DiskStore();
    volatile ImageCache images;
    private volatile boolean enabled = true;

    ConfigSource(String appKey, String serverUrl, Properties properties) {
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.properties = properties;
        this.pollIntervalMs = TestRunner.getPollIntervalMs(properties);
        this.syncIntervalMs = TestRunner.getSyncIntervalMs(properties);
        this.trackingEnabled = TestRunner.isTrackingEnabled(properties);
        this.loggingEnabled = TestRunner.isLoggingEnabled(properties);
    }

    static Object appKeyOf(ConfigSource s) { return s.appKey; }
    static Object serverUrlOf(ConfigSource s) { return s.serverUrl; }
    static Object pollIntervalOf(ConfigSource s) { return s.pollIntervalMs; }
    static Object syncIntervalOf(ConfigSource s) { return s.syncIntervalMs; }
    static Object trackingEnabledOf(ConfigSource s) { return s.trackingEnabled; }
    static Object loggingEnabledOf(ConfigSource s) { return s.loggingEnabled; }

    /** The runtime info that the dashboard link and diagnostics report. */
    Map<String, Object> describe(String threadingModel) {
        return new ConfigMap(this, threadingModel);
    }

    void attach(AppAgent agent) {
        this.agent = agent;
    }

    void setMetadata(ResponseProcessor metadata) {
        this.metadata = metadata;
    }

    /** Fetches the metadata again (in the background). */
    void refresh() {
        ResponseProcessor processor = metadata;
        if (processor != null) {
            processor.refresh();
        }
    }

    void start() {
        enabled = !RunState.isDisabled();
    }

    /** Off when disabled, or when the engine's settings (which the servers and the service can switch) are off. */
    boolean isEnabled() {
        AppAgent engine = agent;
        return enabled && (engine == null || engine.getSettings().isEnabled());
    }

    void disable() {
        enabled = false;
    }

    /** True (and the call is logged at the level given) when the SDK is off and a facade call must not run. */
    boolean isCallRejected(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (isEnabled()) {
            return false;
        }
        Logger.print(android.util.Log.VERBOSE + level.ordinal(), tag, message, null);
        return true;
    }

    /** A feature is on unless the setup properties turn it off. */
    boolean isFeatureEnabled(String feature) {
        return !Boolean.FALSE.toString().equalsIgnoreCase(properties.getProperty(feature));
    }

    Properties loadConfig(Context context) {
        return properties;
    }

    /** The developer's overrides: the app's manifest meta-data. */
    Properties loadOverrides(Context context) {
        Properties overrides = new Properties();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    Object value = meta.get(key);
                    if (value != null) {
                        overrides.setProperty(key, String.valueOf(value));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(Apptimize.logTag, e.toString());
        }
        return overrides;
    }
}
