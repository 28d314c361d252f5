/*
 * Creates and wires the SDK's engine for one start. build() runs first: it sets the log level,
 * creates the core, config source, stores and DataStore, then the API client, metadata processor,
 * dashboard change listener and TestRunner, publishes them on Apptimize's static fields and
 * fetches metadata. The remaining methods are later start steps that read the core, runtime,
 * runner and dataStore fields build() assigns, so none may run before it.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** One start of the SDK: builds the engine, then (through HostStepsTask) starts what runs beside it. */
final class SdkTaskHost {
    /** The name that the sync manager's store and its version are saved under. */
    private static final String SYNC_STORE = "bz";
    static int runCount;
    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final Properties properties;
    AppAgent core;
    ConfigSource runtime;
    TestRunner runner;
    DataStore dataStore;
    ApiClient apiClient;
    ResponseProcessor metadata;
    private ScheduledExecutorService poller;

    SdkTaskHost(Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.properties = options.getProperties();
    }

    private StoreInitializer store(Class<?> owner) {
        return new StoreInitializer(context, owner.getSimpleName());
    }

    /** Builds the engine and makes it the facade's. */
    TestRunner build() {
        TestRunner.validateProperties(properties);
        // The option's log level is mapped through LogLevelOrdinals and offset from VERBOSE; the
        // logging property checked next overrides it with VERBOSE because it is applied
        // afterwards.
        Logger.level = android.util.Log.VERBOSE - 1 + LogLevelOrdinals.ordinalMap[options.getLogLevel().ordinal()];
        if (TestRunner.isLoggingEnabled(properties)) {
            Logger.level = android.util.Log.VERBOSE;
        }
        // The core is created and attached to the context first, since nearly every object built
        // below takes it.
        core = new EngineFactory().compute();
        core.attach(context);
        runtime = new ConfigSource(appKey, options.getServerUrl(), properties);
        runtime.attach(core);
        // These two stores are handed to both the DataStore and the TestRunner, so both work on
        // the same instances.
        StoreInitializer primary = store(StateManager.class);
        StoreInitializer secondary = store(ExperimentSnapshot.class);
        TestRunner.initializeComponents(primary, secondary, context, core);

        // The VariableStore is shared by the JsonStore, AttributeStore and EnrollmentHistory
        // inside the DataStore; its saved values are loaded only after the DataStore exists.
        VariableStore variables = new VariableStore(new ChangeNotifier(context, VariableStore.class.getSimpleName()), store(VariableStore.class), core);
        Long syncInterval = TestRunner.getSyncIntervalMs(properties);
        Map<String, Object> device = deviceProperties();
        Set<String> versionKeys = new HashSet<String>();
        String appVersion = StorageLocator.getAppVersionName(context);
        for (Map.Entry<String, Object> e : device.entrySet()) {
            // Collects the keys of device properties whose value equals the OS release or the
            // app's version name; && binds tighter than ||, so a null appVersion only skips the
            // second test.
            if (Build.VERSION.RELEASE.equals(e.getValue()) || appVersion != null && appVersion.equals(e.getValue())) {
                versionKeys.add(e.getKey());
            }
        }
        ImageCache images = new ImageCache(context, runtime.diskStore, Executors.newFixedThreadPool(2),
                new ExecutorHolder(MainThread::schedule), core);
        // ScreenTracker later reads runtime.images, so the cache is stored on the runtime here.
        runtime.images = images;
        // A missing sync interval falls back to 60000 ms for the Syncer; listeners registered on
        // Apptimize before start are passed in.
        dataStore = new DataStore(new Snapshot(store(Snapshot.class), core, false),
                new EventTracker(core, store(EventTracker.class)),
                new JsonStore(variables),
                new SyncManager(new ChangeNotifier(context, SYNC_STORE), new StoreInitializer(context, SYNC_STORE), core),
                new AttributeStore(variables),
                new FlagSchedule(),
                new GroupStore(images),
                new EnrollmentHistory(variables, core.getDelayedTaskFactory()),
                Apptimize.pendingListener, null, Apptimize.pendingEnrollmentListener,
                Apptimize.pendingProcessedListeners,
                new Accessor(device, versionKeys),
                appKey,
                StorageLocator.getStoredString(context, core),
                StorageLocator.loadStoredId(context),
                new HashMap<String, Object>(),
                new HashMap<String, Object>(),
                primary,
                secondary,
                images,
                new Syncer(syncInterval == null ? 60000L : syncInterval),
                context,
                core,
                new Tracker(),
                StorageLocator.isDebuggable(context, core),
                TestRunner.isTrackingEnabled(properties));
        variables.loadAll();
        apiClient = new ApiClient(options.getServerUrl());
        metadata = new ResponseProcessor(apiClient, dataStore, core, appKey);
        // The runtime needs the metadata processor before any refresh, including the poller's.
        runtime.setMetadata(metadata);
        // Built after the DataStore because it takes the environment key and user id from it.
        ChangeListener channel = new ChangeListener(appKey, dataStore.getEnvironmentKey(), dataStore.getUserId(),
                options.getDashboardUrl(), new JwtSigner(appKey), dataStore, metadata, core, false);
        runner = new TestRunner(dataStore, channel, core, context, appKey, primary, secondary, options, properties,
                StorageLocator.isDebuggable(context, core));
        // Publishing the engine lets code that reads Apptimize.manager, such as ScreenTracker and
        // RunState.verifyEnvironment, find it; metadata is fetched only after that.
        Apptimize.core = core;
        Apptimize.runtime = runtime;
        Apptimize.manager = runner;
        metadata.refresh();
        return runner;
    }

    private Map<String, Object> deviceProperties() {
        try {
            return JsonUtils.toStringMap(StorageLocator.buildDeviceInfo(context, false));
        } catch (org.json.JSONException e) {
            Logger.warn(Apptimize.logTag, e.toString());
            return new HashMap<String, Object>();
        }
    }

    /** The pending experiment-run listener goes to the engine. */
    void addPendingListener() {
        if (Apptimize.pendingListener != null) {
            runner.addExperimentRunListener(Apptimize.pendingListener);
        }
    }

    /** In a secondary process, the service binding gets on its way. */
    void bindService() {
        core.getClientManager().ensureReady();
    }

    /** The metadata is fetched again at the poll interval of the settings. */
    void startPolling() {
        Long interval = TestRunner.getPollIntervalMs(properties);
        // Without a poll interval no poller is made; otherwise each refresh starts one interval
        // after the previous run ends, and once the runtime is disabled the poller shuts itself
        // down.
        if (interval != null) {
            poller = Executors.newSingleThreadScheduledExecutor();
            poller.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (runtime.isEnabled()) {
                        runtime.refresh();
                    } else {
                        poller.shutdown();
                    }
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    /** The dashboard link may connect (when there is a server to connect to). */
    void enableDashboardLink() {
        if (options.getDashboardUrl() != null) {
            // With no dashboard URL the callbacks stay suspended.
            runner.getCallbacks().setSuspended(false);
        }
    }

    /** A debuggable build is reported. */
    void checkDebugMode() {
        DebugModeChecker.checkDebugMode(core);
    }

    /** The main-thread watchdog follows the app's foreground. */
    void startWatchdog() {
        Context app = context.getApplicationContext();
        // A watchdog is made only when the application context is an Application, since
        // ForegroundTracker takes one.
        if (app instanceof Application) {
            new MainThreadWatchdog(core, new ForegroundTracker((Application) app));
        }
    }

    /** This install's rollout tier. */
    void initRolloutTier() {
        RolloutManager.initialize(context, dataStore.getEnvironmentKey(), options.getRolloutOptions());
    }

    /** No per-device log switch (Bootstrapper): its file names are hidden, "", and name getFilesDir() itself. */
    void configureLogSwitch() {
    }

    /** First run and version change are told on the engine's event queue. */
    void reportInstallOrUpdate() {
        // A first run is reported as INSTALLED and is not also checked for a version change; both
        // events carry the current version name.
        if (StorageLocator.isFirstRun(context, core)) {
            core.getEventQueue().post(CoreEvent.INSTALLED, StorageLocator.getAppVersionName(context));
        } else if (StorageLocator.isVersionChanged(context, core)) {
            core.getEventQueue().post(CoreEvent.UPDATED, StorageLocator.getAppVersionName(context));
        }
    }

    /** The runtime info (settings, hook runtime) goes to the verbose log. */
    void logRuntimeInfo() {
        Logger.verbose(Apptimize.logTag, String.valueOf(runtime.describe(Thread.currentThread().getName())));
    }
}
