/*
 * Keeps the SDK's process-wide state in static volatile fields. Each public call becomes a small
 * task object that reads that state, so the call's answer depends on whether setup has run. setup
 * and disable are synchronized on the class. A non-null manager marks a running setup, and disable
 * clears it. After disable, setup is ignored for as long as RunState.isDisabled() holds.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK's static facade: an app calls setup once, then asks for flags, variables and tests. */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    static int flag;
    static int watchdogFlag;
    static int branchFlag;
    static volatile AppAgent core;
    static volatile ConfigSource runtime;
    public static volatile TestRunner manager;
    static volatile ExecutorService worker;
    static volatile ActivityListener activityMonitor;
    static volatile LifecycleManager lifecycleManager;
    static volatile ScreenTracker viewTracker;
    /**
     * Each setup that passes its checks replaces this with a fresh latch of count one.
     */
    static volatile CountDownLatch metadataLatch = new CountDownLatch(1);
    static volatile OnExperimentRunListener pendingListener;
    static volatile OnTestEnrollmentChangedListener pendingEnrollmentListener;
    static final List<OnExperimentsProcessedListener> pendingProcessedListeners = new CopyOnWriteArrayList<>();

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);
        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason { CUSTOMER_USER_ID_CHANGED, EXPERIMENT_STOPPED, EXPERIMENT_WINNER_SELECTED, VARIANT_CHANGED, OTHER }

    public enum IsFirstTestRun { YES, NO }

    private Apptimize() {
    }

    static boolean isPlatformSupported() {
        // Requires API 9 (Gingerbread) or higher and a device that StorageLocator does not report
        // as MIPS.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !StorageLocator.isMips();
    }

    static void printMessage(String message) {
        Logger.info(logTag, message);
    }

    static AppAgent getInstance() {
        return core;
    }

    static void onLoggingEnabled() {
        Logger.level = android.util.Log.VERBOSE;
        ConfigSource source = runtime;
        if (source != null) {
            Logger.info(logTag, String.valueOf(source.describe(Thread.currentThread().getName())));
        }
    }

    /** Turns the SDK off for this run: calls give their defaults and nothing more is sent. */
    public static synchronized void disable() {
        RunState.disable();
        if (runtime != null) {
            runtime.disable();
        }
        new ResetStateTask().run();
        // Once manager is cleared, options() returns null for later reads.
        manager = null;
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions());
    }

    /** Starts the SDK for the app key; a second call while it runs is ignored. */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // A repeated setup, or any setup after disable, only logs the app key as a warning; it
        // does not throw.
        if (manager != null || RunState.isDisabled()) {
            Logger.warn(logTag, String.valueOf(appKey));
            return;
        }
        String configured = TestRunner.getAppKey(options.getProperties());
        // Examples: appKey " " trims to empty and throws. A properties key "k" with appKey " k "
        // throws, because the comparison uses the untrimmed key. A missing properties key never
        // causes a mismatch.
        if (context == null || appKey == null || appKey.trim().length() == 0 || configured != null && !configured.equals(appKey)) {
            throw new ApptimizeException(String.valueOf(appKey));
        }
        metadataLatch = new CountDownLatch(1);
        // Only the trimmed key goes into the host.
        SdkTaskHost host = new SdkTaskHost(context, appKey.trim(), options);
        host.build();
        // The properties flag counts only when it is exactly TRUE; a missing (null) flag counts as
        // false.
        new InitStartupTask(host, Boolean.TRUE.equals(TestRunner.getBooleanFlagOrNull(options.getProperties()))).run();
        // The timeout reaches the task only as the exception's message text; a null timeout
        // becomes "null".
        new MetadataStartupTask(options, new TimeoutException(String.valueOf(options.getUpdateMetaDataTimeout()))).run();
        // Each task's run is called directly, in this order, on the calling thread while the class
        // lock is held; GUID registration comes last.
        new HostStepsTask(host).run();
        new GuidService(host.appKey, host.apiClient).register(host.dataStore.getEnvironmentKey());
    }

    private static ApptimizeOptions options() {
        TestRunner runner = manager;
        // null before setup or after disable, so the variable tasks then receive null options.
        return runner == null ? null : runner.getOptions();
    }

    /** False before setup, when disabled, or when the engine is not running. */
    public static boolean isReady() {
        // Starts true and is false only if CheckReadyTask clears it.
        AtomicBoolean ready = new AtomicBoolean(true);
        new CheckReadyTask(ready).run();
        return ready.get();
    }

    public static boolean isFeatureFlagOn(String name) {
        return new BooleanVariableTask(name, options()).provide();
    }

    public static int getInteger(String name, int defaultValue) {
        return new IntegerVariableTask(defaultValue, name, options()).provide();
    }

    public static double getDouble(String name, double defaultValue) {
        return new DoubleVariableTask(defaultValue, name, options()).provide();
    }

    public static String getString(String name, String defaultValue) {
        return new StringVariableTask(defaultValue, name, options()).provide();
    }

    /** Reads the variable's value of the applied state; ApptimizeVar.value() gives it. */
    public static <T> ApptimizeVar<T> fetchVariable(ApptimizeVar<T> var) {
        // An unchecked cast back to the caller's type parameter.
        return (ApptimizeVar<T>) new ApptimizeVarSupplier(var).compute();
    }

    /** Runs the chosen variant's method of the test (else baseline()); returns what that method threw. */
    public static RuntimeException runTest(String testName, ApptimizeTest test) {
        return new ErrorTask(test, testName, options()).provide();
    }

    public static Map<Long, Map<String, Object>> getExperimentHistory() {
        return new ExperimentMapTask(options()).provide();
    }

    public static String getUserId() {
        return new StringLookupTask().provide();
    }

    public static String getInstallId() {
        return new StringResultTask().provide();
    }

    public static String getAppKey() {
        return new StringSupplier().compute();
    }

    public static void track(String eventName) {
        new SendMetricTask(eventName).run();
    }

    public static void track(String eventName, double value) {
        new TrackEventTask(eventName, value).run();
    }

    public static void submitMetric(String metricName, double value) {
        new SubmitMetricTask(metricName, value).run();
    }

    public static void setMetric(String metricName, double value) {
        new TrackMetricTask(metricName, value).run();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        new ListenerUpdateTask(listener).run();
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        new NotifyEnrollmentTask(listener).run();
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new NotifyExperimentsTask(listener).run();
    }
}
