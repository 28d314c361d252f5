/*
 * Coordinates one experiment-and-analytics client session by routing tracking, enrollment and
 * attribute calls into a StateManager engine and a set of stores: events, metrics, attributes,
 * feature flags, groups, enrollment history and the saved snapshot. Most public entry points
 * return early once isShutdown is set, do their store updates under the instance lock, and end by
 * asking the Syncer to schedule the next sync. Listener callbacks are built under the lock but
 * posted to the main thread through StorageLocator.runOnMainThread once the lock is released. The
 * constructor registers this object with the Syncer, the GroupStore and the engine, restores the
 * enrolled id set from the saved snapshot, and finishes with an attribute refresh. Activity start
 * and stop events feed a foreground counter that asks the engine to retry when it falls to zero.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements ActivityLifecycleListener so that activity start and stop callbacks reach
 * updateForegroundCount.
 */
public class DataStore implements ActivityLifecycleListener {
    static final String TAG = DataStore.class.getSimpleName();
    /**
     * Message and key table, indexed by position throughout the class. The encoded array below has
     * 72 entries (six rows of twelve), so valid indexes run from 0 to 71. The highest index used
     * in this class is 71, and any higher index would throw ArrayIndexOutOfBoundsException when
     * reached.
     */
    private static final String[] STRINGS;

    // Strings are kept XOR-encoded and decoded once when the class loads.
    static {
        // Each slot is overwritten in place with its decoded form, so the same array object
        // becomes the table.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = decode(encoded[i]);
        }
        // The array is published only after every slot is decoded, so no code in the class can
        // read a partly decoded table.
        STRINGS = encoded;
    }

    /**
     * Receives participation, event, attribute and upload records. It is package-visible so that
     * helper tasks in the same package can reach it.
     */
    final EventTracker eventStore;
    private final GroupStore groupStore;
    final Syncer syncer;
    /**
     * Volatile so that the early-return checks made outside the lock see a shutdown() from another
     * thread. Only shutdown() writes this field, and it writes true, so nothing in this class
     * turns it back off.
     */
    volatile boolean isShutdown = false;
    /**
     * Filled only through addStateListener. The copy-on-write list allows iteration while another
     * thread adds a listener.
     */
    List<VoidCallback> stateListeners = new CopyOnWriteArrayList<VoidCallback>();
    final boolean debugMode;
    private final Accessor accessor;
    private final JsonStore recordStore;
    /**
     * Supplies the current Config and revision that the engine, sync decisions and uploads work
     * from. Despite the field name, its type is SyncManager.
     */
    private final SyncManager metricsStore;
    private final FlagSchedule featureFlagStore;
    private final EnrollmentHistory enrollmentHistory;
    private final AttributeStore attributeStore;
    private final Snapshot snapshots;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Runs the work queued by trackEventAsync on Schedulers.backgroundExecutor, wrapped in a
     * SerialExecutor.
     */
    private final SerialExecutor dispatcher;
    /**
     * Net count of started minus stopped activities. It changes only in updateForegroundCount, and
     * only while the client manager is active.
     */
    private int startCount = 0;
    /**
     * Holds the current snapshot, the experiment state and the active id set. Almost every read
     * and refresh in this class goes through it.
     */
    private final StateManager engine;
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    /**
     * The copy-on-write list lets notifyTrackingId and notifyEvent iterate it without the lock,
     * which happens from finally blocks and from paths that run before the lock is taken.
     */
    private List<ExperimentListener> trackListeners = new CopyOnWriteArrayList<ExperimentListener>();
    /**
     * Experiment ids whose participation has already been recorded; updateFromSpec clears it. When
     * add returns false, activateTest and refreshEnrollment treat the call as a repeat.
     */
    private final Set<Long> activatedIds = new HashSet<Long>();
    /**
     * Ids written into the saved snapshot by saveExperimentIds. The constructor seeds the set from
     * that snapshot, and the set is handed to the engine on every event and refresh.
     */
    private final Set<Long> enrolledIds;
    private final Context context;
    private final Scheduler clock;
    /**
     * Built in the constructor. If the updateForegroundCount method cannot be found for binding,
     * this field stays null.
     */
    private MapMethodBridge hooks;
    /**
     * Found by reflection in loadReflectionHooks; reportToHooks does nothing unless both hooks
     * were found and hooksEnabled is true.
     */
    private Method trackHook = null;
    private Method setTestsHook = null;
    private Tracker tracker;
    private final boolean hooksEnabled;
    private final String environmentKey;
    /**
     * Replaced only by setUserId, and only when the new id differs from the current one.
     */
    private String userId;
    private AppAgent appAgent;

    public DataStore(Snapshot savedSnapshot,
                     EventTracker eventStore,
                     JsonStore recordStore,
                     SyncManager syncManager,
                     AttributeStore attributeStore,
                     FlagSchedule featureFlagStore,
                     GroupStore groupStore,
                     EnrollmentHistory enrollmentHistory,
                     Apptimize.OnExperimentRunListener experimentRunListener,
                     Apptimize.OnTestRunListener testRunListener,
                     Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                     List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                     Accessor accessor,
                     String appKey,
                     String environmentKey,
                     String initialUserId,
                     Map<String, Object> attrs,
                     Map<String, Object> defaultFeatureFlags,
                     StoreInitializer initialFeatureFlagValues,
                     StoreInitializer initialGroupValues,
                     Lifecycle lifecycle,
                     Syncer syncer,
                     Context context,
                     AppAgent appAgent,
                     Tracker tracker,
                     boolean debugMode,
                     boolean hooksEnabled)
    {
        // The clock comes from the app agent's delayed-task factory; saveUserState uses it to
        // stamp the snapshot time.
        clock = appAgent.getDelayedTaskFactory();
        this.snapshots = savedSnapshot;
        this.eventStore = eventStore;
        this.recordStore = recordStore;
        this.metricsStore = syncManager;
        this.attributeStore = attributeStore;
        this.featureFlagStore = featureFlagStore;

        this.groupStore = groupStore;
        this.enrollmentHistory = enrollmentHistory;
        this.accessor = accessor;
        this.environmentKey = environmentKey;
        this.userId = initialUserId;
        this.syncer = syncer;
        this.context = context;
        this.appAgent = appAgent;
        this.experimentRunListener = experimentRunListener;
        // A null listener list is allowed and leaves the copy-on-write list empty.
        if (processedListeners != null){
            this.processedListeners.addAll(processedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.debugMode = debugMode;
        this.tracker = tracker;
        this.hooksEnabled = hooksEnabled;

        // The dispatcher must exist before any trackEventAsync call. The hooks are loaded before
        // any path can reach reportToHooks.
        dispatcher = new SerialExecutor(Schedulers.backgroundExecutor);
        loadReflectionHooks();

        try {
            // Binds the name STRINGS[26] to the private updateForegroundCount(Integer). This lets
            // hooks.send deliver deltas to that method when this process is not the active client.
            // The lookup needs the boxed Integer parameter type, so changing the method to take an
            // int would make binding fail here and leave hooks null.
            hooks = new MapMethodBinder(this)
                    .bind(STRINGS[26], DataStore.class
                            .getDeclaredMethod("updateForegroundCount", Integer.class))
                    .build(appAgent.getClientManager());
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG,
                    STRINGS[28], e);
        }

        groupStore.addListener(new GroupStoreListener(this));

        // The raw list gives the engine three delegates in this order: a tracker state listener,
        // the group store's loader and the lifecycle.
        List delegates = new ArrayList<>();
        delegates.add(new TrackerStateListener(tracker));
        delegates.add(groupStore.getLoader());
        delegates.add(lifecycle);
        engine = new StateManager(savedSnapshot,
                initialFeatureFlagValues,
                initialGroupValues,
                delegates,
                this,
                tracker,
                featureFlagStore,
                environmentKey,
                initialUserId,
                appKey,
                appAgent,
                groupStore.getOptions());

        // Both registrations come after engine is assigned, because the methods they can lead back
        // into dereference engine.
        syncer.setDataStore(this);
        engine.addListener(new StateManagerListener(this));
        // With no saved snapshot, enrollment starts from an empty set. Otherwise the snapshot's
        // active ids are restored.
        ExperimentSpec saved = savedSnapshot.read();
        if (saved != null) {
            enrolledIds = saved.getActiveIds();
            Logger.debug(TAG, STRINGS[27] + enrolledIds.toString());
        } else {
            enrolledIds = new HashSet<>();
        }
        // Must run last: syncAttributes reads engine, enrolledIds and attributeStore, all of which
        // are assigned above.
        runWithAttributes(attrs, defaultFeatureFlags);
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5. For example,
     * indexes 0 and 5 share a key, as do 1 and 6. Because XOR undoes itself, applying the same
     * routine twice restores the input. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns at once. The metadata is applied later by an ApplyMetaDataTask, queued on the serial
     * dispatcher in the order of submission.
     */
    void trackEventAsync(final MetadataDocument configuration,
                          final String userIdIfChanged,
                          final String developerProvidedId,
                          final boolean suppressEvents) {
        dispatcher.submit(new ApplyMetaDataTask(this,
                configuration,
                userIdIfChanged,
                developerProvidedId,
                suppressEvents));
    }

    /**
     * Hands the engine a full picture: the current Config, the enrolled ids and a fresh
     * EvalContext. The callback argument is null.
     */
    synchronized void trackEvent(final MetadataDocument configuration,
                                  String userIdIfChanged,
                                  String developerProvidedId,
                                  boolean suppressEvents) {
        if (isShutdown) return;

        engine.storeEvent(configuration,
                userIdIfChanged,
                developerProvidedId,
                suppressEvents,
                metricsStore.getState(),
                enrolledIds,
                buildSnapshot(),
                null);
    }

    /**
     * Same inputs as trackEvent but through engine.recordEvent. There is no suppressEvents flag,
     * and the caller's callback is passed on.
     */
    public synchronized void trackEventWithCallback(MetadataDocument configuration,
                                                    final String userIdIfChanged,
                                                    final String developerProvidedId,
                                                    final BaseTask callback) {
        if (isShutdown) return;

        engine.recordEvent(configuration,
                userIdIfChanged,
                developerProvidedId,
                metricsStore.getState(),
                enrolledIds,
                buildSnapshot(),
                callback);
    }

    public synchronized void recordEvent(MetadataDocument event) {
        if (isShutdown) return;

        engine.reportState(event);
    }

    /**
     * Despite the method name, this only delegates to engine.rollback, and only when not shut
     * down.
     */
    public synchronized void flush() {
        if (isShutdown) return;

        engine.rollback();
    }

    /**
     * Rebuilds everything that depends on a new experiment spec. It clears activatedIds so
     * participation is recorded again, hands the active experiments to the event store with a
     * commit tag, records enrollments, applies the Config's overrides and updates to the metrics
     * store, and refreshes the properties attributes. It finishes by scheduling a sync and firing
     * both kinds of notification.
     */
    synchronized void updateFromSpec(final boolean seedIfNecessary,
                                             final Config config) {
        activatedIds.clear();

        final List<RecordMeta> records = new LinkedList<RecordMeta>();
        for (final Long experimentId : getActiveExperimentIds()) {
            records.add(toRecord(experimentId));
        }

        // Seeding passes a commit tag of -1. Otherwise the tag is the timestamp from the current
        // state's metadata. For example, a timestamp of 1700 is passed as 1700.
        if (seedIfNecessary) {
            eventStore.trackExperiments(-1, getActiveExperimentIds(), records);
        } else {
            final int commitTag = getCurrentState().getMetaData().getTimestamp();
            eventStore.trackExperiments(commitTag, getActiveExperimentIds(), records);
        }

        enrollmentHistory.recordEnrollments(getConfig());
        metricsStore.update(config.getOverrides(), config.getUpdates());
        Map<String, Object> properties;
        // If the accessor throws, an empty property map is used instead. The update then still
        // runs, and the scope-e attributes are set to that empty map.
        try {
            properties = this.accessor.getProperties();
        } catch (RuntimeException e) {
            Logger.debug(TAG,
                    STRINGS[61],
                    e);
            properties = new HashMap<>();
        }
        // The event store gets a second update only when the scope-e attributes actually changed.
        if (this.attributeStore.setAttributes(AttributeScope.e, properties)) {
            this.eventStore.update(getActiveExperimentIds(), records);
        }

        syncer.scheduleNext();
        this.notifyAsync();
        this.notifyListenersProcessed();
    }

    /**
     * DeferredInitTask runs on the CALLBACK scheduler, so callers return before it executes.
     */
    final synchronized void notifyAsync() {
        Schedulers.CALLBACK.submit(new DeferredInitTask(this));
    }

    final void notifyListenersProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> listeners;
        synchronized (this) {
            // The list is copied under the lock, so the main-thread task iterates a fixed set that
            // later add or remove calls cannot change.
            listeners = new LinkedList<>(processedListeners);
        }
        StorageLocator.runOnMainThread(new ExperimentsProcessedNotifyTask(this, listeners));
    }

    void diffConfigs(ExperimentSnapshot previous,
                             ExperimentSnapshot next)
    {
        ExperimentSnapshot.diffAndNotify(previous,
                next,
                new SnapshotDiffCallback(this));
    }

    /**
     * Reports every experiment enrolled in the old snapshot as unenrolled, with reason
     * CUSTOMER_USER_ID_CHANGED. A null snapshot means there is nothing to report. The only caller
     * is setUserId.
     */
    private void unenrollStale(ExperimentSnapshot old) {
        if (old == null) return;
        for (final Experiment experiment : old.selectExperiments(old.getEnrolledIds())) {
            notifyUnenrolled(experiment,
                    Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    private synchronized void runWithAttributes(Map<String, Object> attrs,
                                                Map<String, Object> defaultFeatureFlags) {
        syncAttributes(attrs, defaultFeatureFlags, new EmptyCallbackTask(this));
    }

    /**
     * The non-short-circuit | makes both scopes get written even when the first call already
     * reports a change. sync is true if either scope changed. The Config is read once, so the
     * engine refresh and the RefreshCallback see the same value.
     */
    private synchronized void syncAttributes(Map<String, Object> attrs,
                                             Map<String, Object> defaultFeatureFlags,
                                             final BaseTask callback) {
        boolean sync = false;
        try {
            if (attributeStore.setAttributes(AttributeScope.a, attrs) | attributeStore.setAttributes(AttributeScope.d, defaultFeatureFlags)) {
                sync = true;
            }
        } catch (RuntimeException e) {
            throw e;
        }
        final boolean finalSync = sync;
        final Config latest = metricsStore.getState();
        engine.refresh(
                latest,
                enrolledIds,
                buildSnapshot(),
                new RefreshCallback(this, finalSync, latest, callback));
    }

    /**
     * Before any sync decision, this records enrollments from the snapshot held before the
     * response. When isResponse is true, it also resends the active experiments' records to the
     * event store.
     */
    synchronized void handleSyncResponse(boolean isResponse, Config config) {
        Logger.verbose(TAG, STRINGS[36]);
        ExperimentSnapshot old = getConfig();
        if (old != null) {
            enrollmentHistory.recordEnrollments(old);
        }

        if (isResponse) {
            List<RecordMeta> list = new LinkedList<>();

            Set<Long> activeExperimentIds = getActiveExperimentIds();
            for (final Long id : activeExperimentIds) {
                list.add(toRecord(id));
            }

            eventStore.update(getActiveExperimentIds(), list);
        }

        // A sync is skipped only when the incoming revision is not newer and no events are
        // pending. For example, an incoming revision of 5 against a stored 5 with an empty queue
        // returns here. A revision of 6, or any pending event, leads to syncNow.
        if (config.getRevision() <= metricsStore.getRevision()
                && !eventStore.hasPendingEvents()) {
            return;
        }
        syncer.syncNow();
    }

    /**
     * The listener is read under the lock, but the test info is built and posted after the lock is
     * released. A null listener means no work is done.
     */
    void notifyEnrolled(Experiment experiment) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = enrollmentListener;
        }

        if (listener != null) {
            final ApptimizeTestInfo info = toTestInfo(experiment);
            StorageLocator.runOnMainThread(new EnrollmentNotifyTask(this, listener, info));
        }
    }

    void notifyUnenrolled(Experiment experiment,
                                  Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = enrollmentListener;
        }

        if (listener != null) {
            final ApptimizeTestInfo info = toTestInfo(experiment);
            StorageLocator.runOnMainThread(new UnenrollmentNotifyTask(this, listener, info, reason));
        }
    }

    /**
     * The commit tag is 0 when the engine has no current snapshot. Otherwise it is the metadata
     * timestamp, the same value updateFromSpec uses.
     */
    final synchronized EvalContext buildSnapshot() {
        final int commitTag = getCurrentState() == null ?
                0
                : getCurrentState().getMetaData().getTimestamp();
        return new EvalContext(
            accessor,
            getUserAttributes(),
            getStoredAttributes(),
            getFeatureFlags(),
            getExperimentRecords(),
            getTargetingGroups(),
            tracker.getConfig(),
            commitTag);

    }

    /**
     * Adding an id that is already present leaves the set unchanged. The refresh and the save
     * still run. The same holds in removeExperimentId for an absent id.
     */
    public synchronized void addExperimentId(Long id) {
        if (isShutdown) return;

        enrolledIds.add(id);
        runWithAttributes(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveExperimentIds();
    }

    public synchronized void removeExperimentId(Long id) {
        if (isShutdown) return;

        enrolledIds.remove(id);
        runWithAttributes(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveExperimentIds();
    }

    public synchronized void clearExperimentIds() {
        if (isShutdown) return;

        enrolledIds.clear();
        runWithAttributes(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveExperimentIds();
    }

    public synchronized void addStateListener(VoidCallback cb) {
        stateListeners.add(cb);
    }

    public synchronized void addTrackListener(ExperimentListener cb) {
        trackListeners.add(cb);
    }

    /**
     * When nothing has been saved yet, the change is only logged. The enrolled ids then live only
     * in memory until a snapshot exists and this runs again.
     */
    public synchronized void saveExperimentIds() {
        if (isShutdown) return;

        final ExperimentSpec spec = snapshots.read();

        if (spec == null) {
            Logger.verbose(TAG, STRINGS[0]);
            return;
        }

        final ExperimentSpec update = spec.withActiveIds(enrolledIds);
        snapshots.write(update);
    }

    /**
     * Writes the current clock time into the saved snapshot. Like saveExperimentIds, it does
     * nothing if no snapshot has been saved yet.
     */
    public synchronized void saveUserState() {
        if (isShutdown) return;

        final ExperimentSpec spec = snapshots.read();

        if (spec == null) {
            Logger.verbose(TAG, STRINGS[49]);
            return;
        }

        final ExperimentSpec update = spec.withTime(clock.now());
        snapshots.write(update);
    }

    /**
     * Returns the saved snapshot's getTime() value, or null when no snapshot has been saved.
     */
    public synchronized Long getStoredVersion() {
        final ExperimentSpec spec = snapshots.read();
        try {
            return spec != null ? spec.getTime() : null;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    // The app's started activities, counted in the service's process for all the app's processes.
    @Override
    public void onActivityStarted(android.app.Activity activity) {
        updateForegroundCount(1);
    }

    @Override
    public void onActivityStopped(android.app.Activity activity) {
        updateForegroundCount(-1);
    }

    /**
     * When the client manager is not active, the delta is forwarded through hooks under the name
     * STRINGS[31], and the local count is left alone. Otherwise the delta is added to startCount.
     * For example, two starts and then two stops move the count 1, 2, 1, 0, and the final 0 makes
     * the engine retry.
     */
    private void updateForegroundCount(final Integer delta) {
        Logger.debug(TAG, STRINGS[29] + delta);
        if (!appAgent.getClientManager().isActive()) {
            hooks.send(STRINGS[31], delta);
            return;
        }

        startCount += delta;

        Logger.debug(TAG, STRINGS[30] + startCount);

        if (startCount == 0) {
            // The lock is taken only around the engine call, not around the counter update.
            synchronized (this) {
                engine.handleRetry();
            }
        }
    }

    /**
     * The callback is invoked right away on the caller's thread.
     */
    public void registerCallback(final ResultCallback callback) {
        callback.onResult(new DataStoreHandle(this));
    }

    /**
     * Forwards to eventStore.viewsShown without taking the lock; clearPendingEvents mirrors this
     * with viewsHidden.
     */
    public void addPendingEvents(List<AttributeItem> traits) {
        if (isShutdown) return;

        this.eventStore.viewsShown(traits);
    }

    public void clearPendingEvents(List<AttributeItem> traits) {
        if (isShutdown) return;

        this.eventStore.viewsHidden(traits);
    }

    private void notifyTrackingId(final long trackingId) {
        for (final ExperimentListener cb : trackListeners) {
            cb.onVariantSelected(trackingId);
        }
    }

    private void notifyEvent(final String event,
                             final ActionKey kind,
                             final Map<String, Object> properties)
    {
        for (final ExperimentListener cb : trackListeners) {
            cb.onEvent(event, kind, properties);
        }
    }

    /**
     * Looks up a value by name. An active experiment's value comes first, then the pending map's
     * value, and otherwise null. The bucket id is captured before either lookup, and the finally
     * block runs after the lock is released. So a name with bucket id 42 but no value still
     * returns null and still fires onVariantSelected(42).
     */
    public StoredValue getVariable(final String name) {
        if (isShutdown) return null;

        Long trackingId = null;

        try {
            synchronized (this) {
                final ExperimentSnapshot ids = getConfig();
                if (ids == null) return null;
                trackingId = ids.getBucketIds().get(name);
                final StoredValue testValue = ids.getActiveExperiments().get(name);
                if (testValue != null) {
                    return testValue;
                }

                final StoredValue defaultValue = ids.getPendingExperiments().get(name);

                if (defaultValue != null) {
                    // The two branches differ only in their log text, chosen by whether the
                    // pending value is a NamedTestValue.
                    if (defaultValue instanceof NamedTestValue) {
                        Logger.verbose(TAG, STRINGS[38]
                                + TargetedValue.describe(name)
                                + STRINGS[39]);
                    } else {
                        Logger.verbose(TAG, STRINGS[40]
                                + TargetedValue.describe(name)
                                + STRINGS[37]);
                    }
                    return defaultValue;
                }
                return null;
            }
        } finally {
            if (trackingId != null) {
                notifyTrackingId(trackingId);
            }
        }
    }

    /**
     * Looks up the experiment and both listeners under the lock, then posts the notifications
     * outside it. Returns silently when there is no config, when the metadata is not a
     * MetadataDocument, or when the experiment is missing. When second is true, reportToHooks runs
     * while the lock is still held.
     */
    private void notifyRun(Long experimentId,
                           boolean second)
    {
        Apptimize.OnExperimentRunListener experimentListener;
        Apptimize.OnTestRunListener testListener;
        Experiment experiment;

        synchronized (this) {
            final ExperimentSnapshot config = getConfig();
            if (config == null) return;

            experimentListener = experimentRunListener;
            testListener = testRunListener;

            ExperimentMetaData spec = config.getStore().getMetaData();
            if (spec instanceof MetadataDocument) {
                experiment = ((MetadataDocument) spec).findExperiment(experimentId);
                if (second) {
                    reportToHooks(experiment);
                }
            } else {
                experiment = null;
            }
        }

        if (experiment == null) return;

        try {
            // The log label depends only on whether an experiment-run listener is registered.
            DebugLog.println(STRINGS[63]
                    + second + STRINGS[65]
                    + (experimentListener != null ?
                        STRINGS[62]
                        : STRINGS[64])
                    + " "
                    + experiment.getId()
                    + ""
                    + experiment.getName()
                    + ""
                    + experiment.getVariantName());
        } catch (RuntimeException e) {
            throw e;
        }

        if (experimentListener != null) {
            StorageLocator.runOnMainThread(new ExperimentRunNotifyTask(this, experimentListener, experiment, second));
        }
        if (testListener != null) {
            final ApptimizeTestInfo info = toTestInfo(experiment);
            StorageLocator.runOnMainThread(new TestRunNotifyTask(this, testListener, info, second));
        }
    }

    /**
     * Acts only when a bucket id exists for the name, the experiment is found and the name is
     * among the active experiments. The run is recorded and listeners are notified on every call.
     * Metrics, participation, the persisted variant and sync scheduling happen only the first time
     * an id is added after the last updateFromSpec.
     */
    public synchronized void activateTest(final String name) {
        if (isShutdown) return;

        final ExperimentSnapshot snapshot = getConfig();
        if (snapshot == null) return;

        Long experimentId = snapshot.getBucketIds().get(name);
        if (experimentId == null) return;

        Experiment experiment = findExperiment(experimentId);
        if (experiment == null) return;

        if (snapshot.getActiveExperiments().containsKey(name)) {
            boolean second = enrollmentHistory.recordRun(experimentId, experiment.getPriority());

            notifyRun(experimentId, second);

            if (activatedIds.add(experimentId)) {
                if (DebugLog.stream != null) {
                    DebugLog.println(STRINGS[42] + experimentId
                            + "" + experiment.getName()
                            + "" + experiment.getVariantName());
                }

                metricsStore.a(experimentId);
                eventStore.trackParticipation(toRecord(experimentId));
                persistVariant(experimentId);
                syncer.scheduleNext();
            }
        }
    }

    /**
     * Prefers the engine's current snapshot and falls back to the state's stored spec. Returns
     * null when there is no spec or its metadata is not a MetadataDocument.
     */
    Experiment findExperiment(long experimentId) {
        ExperimentSpec spec = engine.getCurrentSnapshot();
        if (spec == null) {
            spec = getConfig().getStore();
            if (spec == null) {
                return null;
            }
        }
        final ExperimentMetaData store = spec.getMetaData();
        if (!(store instanceof MetadataDocument)) {
            return null;
        }

        return ((MetadataDocument) store).findExperiment(experimentId);
    }

    /**
     * When the experiment is not found, -1 is used for both version and priority. The id is kept
     * as given.
     */
    RecordMeta toRecord(long experimentId) {
        Experiment experiment = findExperiment(experimentId);
        if (experiment == null) {
            return new RecordMeta(experimentId, -1L, -1L);
        }

        return new RecordMeta(
                experiment.getId(),
                experiment.getVersion(),
                experiment.getPriority());
    }

    /**
     * Experiments that are missing or have priority -1 are skipped. The priority is stored in
     * scope c under two keys: one built from the experiment id and version, the other from the
     * enrollment id and version. The write is skipped only when both keys already hold a value.
     * Writing scope c does not trigger notifyEnrollmentChanged.
     */
    private void persistVariant(final long experimentId) {
        final Experiment experiment = findExperiment(experimentId);
        if (experiment == null) return;
        if (experiment.getPriority() == -1) return;

        String valueKey =
                "" + experimentId + "" + experiment.getVersion();
        String versionKey =
                "" + experiment.getEnrollmentId() + "" + experiment.getVersion();

        try {
            if (attributeStore.getAttribute(AttributeScope.c, valueKey) != null) {
                if (attributeStore.getAttribute(AttributeScope.c, versionKey) != null) {
                    Logger.info(TAG, STRINGS[56]);
                    return;
                }
            }

            Logger.info(TAG, STRINGS[58] + valueKey + STRINGS[57]
                    + versionKey
                    + STRINGS[59]
                    + String.valueOf(experiment.getPriority()));
            setAttribute(AttributeScope.c, valueKey, Integer.valueOf(experiment.getPriority()));
            setAttribute(AttributeScope.c, versionKey, Integer.valueOf(experiment.getPriority()));
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Refreshes the enrollment for the given experiment id and notifies the listeners.
     * @param experimentId Id of the experiment to refresh
     */
    public void refreshEnrollment(final long experimentId) {
        if (isShutdown) {
            Preconditions.checkState(STRINGS[7] + experimentId);
            return;
        }

        Preconditions.checkState(STRINGS[6] + experimentId);

        synchronized (this) {
            // A repeat call re-notifies the run with second=false, and only if the experiment is
            // still active. It returns before the try, so tracking listeners are not notified on
            // repeats.
            if (!activatedIds.add(experimentId)) {
                Preconditions.log(STRINGS[5], Long.valueOf(experimentId));

                if (getActiveExperimentIds().contains(experimentId)) {
                    Preconditions.log(STRINGS[3], Long.valueOf(experimentId));
                    notifyRun(experimentId, false);
                }

                return;
            }
        }

        try {
            synchronized (this) {

                // On the first call, metricsStore.a runs for every id. Participation, run
                // recording, run notification and variant persistence follow only for active
                // experiments.
                metricsStore.a(experimentId);

                if (getActiveExperimentIds().contains(experimentId)) {
                    Preconditions.log(STRINGS[4], Long.valueOf(experimentId));
                    eventStore.trackParticipation(toRecord(experimentId));

                    final Experiment experiment = findExperiment(experimentId);
                    boolean second = false;
                    if(experiment != null) {
                        second = enrollmentHistory.recordRun(experimentId, experiment.getPriority());
                    }

                    notifyRun(experimentId, second);
                    persistVariant(experimentId);
                }

                syncer.scheduleNext();
            }
        } finally {
            // Runs even if the block above throws, so tracking listeners see every first-time
            // refresh.
            notifyTrackingId(experimentId);
        }
    }

    /**
     * The value is passed to metricsStore.b and is also sent as the STRINGS[9] property of a
     * kind-m event. Listeners are notified inside the lock.
     */
    public void trackValue(final String name,
                           final double value)
    {
        if (isShutdown) return;

        synchronized (this) {
            metricsStore.b(name, value);
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(STRINGS[9], value);
            eventStore.trackEvent(name, ActionKey.m, properties);
            notifyEvent(name, ActionKey.m, properties);
            syncer.scheduleNext();
        }
    }

    /**
     * Counts 1.0 with an empty property map. trackOnce does the same but notifies listeners before
     * taking the lock.
     */
    public void trackCount(String name) {
        if (isShutdown) return;

        synchronized (this) {
            metricsStore.b(name, 1.0);

            Map<String, Object> properties = new HashMap<String, Object>();
            eventStore.trackEvent(name, ActionKey.m, properties);
            notifyEvent(name, ActionKey.m, properties);
            syncer.scheduleNext();
        }
    }

    /**
     * The debug line handles a null name before the NullPointerException is thrown. Listeners are
     * notified before the lock is taken. Kinds c and b skip the metrics counter, while every kind
     * reaches the event store.
     */
    public void trackEventWithProperties(String eventName,
                                         ActionKey eventKind,
                                         Map<String, Object> properties)
    {
        if (isShutdown) {
            return;
        }

        if (DebugLog.stream != null) {
            DebugLog.println(STRINGS[46]
                    + eventKind
                    + STRINGS[45]
                    + ( eventName == null ?
                        STRINGS[47]
                        : eventName)
                    + "");
        }

        if (eventName == null) {
            throw new NullPointerException(STRINGS[48]);
        }

        notifyEvent(eventName, eventKind, properties);

        synchronized (this) {
            if (eventKind != ActionKey.c
                    && eventKind != ActionKey.b)
            {
                String eventStorageKey = buildEventKey(eventName, eventKind, properties);

                // The metrics key is the kind's V3 prefix followed by the key from buildEventKey.
                metricsStore.b(
                    eventKind.getV3Prefix()
                            + eventStorageKey, 1.0);
            }

            eventStore.trackEvent(eventName, eventKind, properties);
            syncer.scheduleNext();
        }
    }

    /**
     * Kinds other than f and j use the event name unchanged. For f and j the name is not used at
     * all. The key is built from metadata values, with a separator added only when something
     * already precedes the next piece. The metadata map is dereferenced only for these two kinds,
     * so a null map throws a NullPointerException there.
     */
    private static String buildEventKey(final String eventName, final ActionKey eventKind, final Map<String, Object> metaData) {
        String eventKey = "";
        if (eventKind != ActionKey.f && eventKind != ActionKey.j) {
            return eventName;
        }

        if (metaData.containsKey(STRINGS[12])) {
            eventKey += metaData.get(STRINGS[14]);
        }

        if (STRINGS[10].equals(metaData.get(STRINGS[16]))) {
            if (metaData.containsKey(STRINGS[11])) {
                if (eventKey.length() > 0) {
                    eventKey += STRINGS[20];
                }
                eventKey += metaData.get(STRINGS[22]);
            }
        } else if (STRINGS[24].equals(metaData.get(STRINGS[13])) &&
                metaData.containsKey(STRINGS[15])) {

            if (eventKey.length() > 0) {
                eventKey += STRINGS[23];
            }
            eventKey += metaData.get(STRINGS[25]);
        }

        // The last piece is optional. When text already precedes it, it is appended with its own
        // separator and the result is returned at once.
        if (!metaData.containsKey(STRINGS[19])) {
            return eventKey;
        }

        if (eventKey.length() > 0) {
            eventKey += STRINGS[17] + metaData.get(STRINGS[21]) + "";
            return eventKey;
        }

        eventKey += metaData.get(STRINGS[18]);

        return eventKey;
    }

    /**
     * Forwards the attributes to the event store and schedules a sync, holding the lock for both.
     */
    public void storeAttributes(String eventName, Map<String, Object> userAttributes) {
        if (isShutdown) return;

        synchronized (this) {
            eventStore.trackAttributes(eventName, userAttributes);
            syncer.scheduleNext();
        }
    }

    public void trackOnce(String name) {
        if (isShutdown) return;

        Map<String, Object> props = new HashMap<String, Object>();
        notifyEvent(name, ActionKey.m, props);
        synchronized (this) {
            metricsStore.b(name, 1.0);
            eventStore.trackEvent(name, ActionKey.m, props);
            syncer.scheduleNext();
        }
    }

    /**
     * Uses metricsStore.a instead of b, and sends the value boxed as a Double under STRINGS[41].
     */
    public void setMetric(final String name,
                          final double value)
    {
        if (isShutdown) return;

        synchronized (this) {
            metricsStore.a(name, value);

            Map<String, Object> props = new HashMap<String, Object>();
            props.put(STRINGS[41], Double.valueOf(value));
            eventStore.trackEvent(name, ActionKey.m, props);
            notifyEvent(name, ActionKey.m, props);
            syncer.scheduleNext();
        }
    }

    /**
     * Gathers, under the lock, the current snapshot, Config, attribute maps, revision, stored
     * events and result URLs. It stops when there is no snapshot or the URL list is null or empty.
     * syncer.a is called after the lock is released, and getConfig takes the lock again briefly
     * for the last argument.
     */
    public void uploadPending() {
        if (isShutdown) return;

        ExperimentSpec config;
        Config metaData;
        Map forcedExperiments;
        Map forcedDefaults;
        long count;
        List events;
        List info;

        synchronized (this) {
            config = engine.getCurrentSnapshot();
            if (config == null) {
                Logger.verbose(TAG, STRINGS[1]);
                return;
            }

            metaData = metricsStore.getState();
            forcedExperiments = this.attributeStore.allByScope();
            forcedDefaults = this.attributeStore.targetingAttributes();
            count = metricsStore.getRevision();
            events = eventStore.readStoredEvents();

            info = config.getMetaData().getResultUrls();

            if (info == null || info.size() == 0) {
                Logger.verbose(TAG, STRINGS[2]);
                return;
            }
        }

        final HttpURLConnection c = syncer.a(info,
                config,
                metaData,
                forcedExperiments,
                forcedDefaults,
                count,
                events,
                getConfig());

        // A non-null connection applies the Config captured above to the metrics store and marks
        // exactly the events read above as uploaded. Events added in the meantime are not
        // included.
        if (c != null) {
            metricsStore.applyServerState(metaData);
            eventStore.recordUpload(events, c);
        }
    }

    /**
     * The flag is set first, so unlocked checks on other threads stop starting new work while the
     * stores are stopped. Nothing in this class undoes it.
     */
    public synchronized void shutdown() {
        isShutdown = true;
        eventStore.stop();
        metricsStore.disable();
        syncer.stop();
    }

    /**
     * Returns a new empty list when shut down or when the engine has no state. Otherwise it
     * returns the snapshot's own record list.
     */
    public synchronized List<Identity> getExperiments() {
        if (isShutdown) return new ArrayList<Identity>();

        ExperimentSnapshot snapshot = engine.getState();
        if (snapshot == null) return new ArrayList<>();

        return snapshot.getRecords();
    }

    public synchronized ExperimentSpec getCurrentState() {
        return engine.getCurrentSnapshot();
    }

    public synchronized void setUserAttributes(final Map<String, Object> map) {
        setAttributes(AttributeScope.a, map);
    }

    public synchronized void setAttribute(final AttributeScope scope,
                                          final String key,
                                          final Object value)
    {
        setAttributes(scope, new SingleEntryMap(this, key, value));
    }

    /**
     * Triggers an enrollment refresh only when the store reports a change and the scope is not c.
     * This lets persistVariant write scope c without causing a refresh.
     */
    public synchronized void setAttributes(AttributeScope scope,
                                           Map<String, Object> map)
    {
        if (isShutdown) return;

        boolean changed = attributeStore.setAttributes(scope, map);
        try {
            if (changed && scope != AttributeScope.c) {
                notifyEnrollmentChanged(STRINGS[8]);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public synchronized void updateAttributeType(final AttributeScope attributeType) {
        updateAttributeTypes(Arrays.asList(attributeType));
    }

    /**
     * Clears each listed scope, then sends one enrollment-change notification. The notification is
     * sent even for an empty list or when nothing was removed.
     */
    public synchronized void updateAttributeTypes(final List<AttributeScope> attributeTypes) {
        if (isShutdown) return;

        for (final AttributeScope attributeType : attributeTypes) {
            attributeStore.removeAttributes(attributeType);
        }
        notifyEnrollmentChanged(STRINGS[60]);
    }

    /**
     * Needs a current snapshot whose metadata is a MetadataDocument. The refresh passes empty
     * maps, so no attributes are written, and DebugLogTask carries the reason.
     */
    synchronized void notifyEnrollmentChanged(final String reason) {
        ExperimentSpec spec = engine.getCurrentSnapshot();
        if (spec == null || !(spec.getMetaData() instanceof MetadataDocument)) {
            return;
        }

        syncAttributes(
            Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap(),
            new DebugLogTask(this, reason));
    }

    /**
     * Looks up a class by name and two of its methods, which are later invoked with a null target,
     * as static methods are. A missing class leaves both fields null. If the second lookup fails,
     * the first hook stays set but reportToHooks still does nothing.
     */
    private synchronized void loadReflectionHooks() {
        try {
            Class<?> debug = Class.forName(STRINGS[55]);
            this.trackHook = debug.getDeclaredMethod(STRINGS[54], String.class, Map.class);
            this.setTestsHook =
                    debug.getDeclaredMethod(STRINGS[52], String.class, String[].class);
            Logger.debug(TAG, STRINGS[51]);
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, STRINGS[53]);
        } catch (NoSuchMethodException e) {
            Logger.debug(TAG, STRINGS[50]);
        }
    }

    /**
     * Invokes the first hook with the test and variant names. It then passes the second hook an
     * array holding one combined test-and-variant string for each test the user has participated
     * in. Only IllegalAccessException and InvocationTargetException are caught; other exceptions
     * propagate to notifyRun.
     */
    public synchronized void reportToHooks(final Experiment experiment) {
        if (this.trackHook == null || this.setTestsHook == null || !this.hooksEnabled) {
            return;
        }

        try {
            String hookArgument = STRINGS[71];
            String testName = experiment.getName();
            String variantName = experiment.getVariantName();

            Map<String, String> trackParams = new HashMap<String, String>();
            trackParams.put(STRINGS[68], experiment.getName());
            trackParams.put(STRINGS[67],
                    experiment.getVariantName());
            trackParams.put(STRINGS[70],
                    testName + "" + variantName);

            this.trackHook.invoke(null, hookArgument, trackParams);

            Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
            ArrayList<String> activeTestInfos = new ArrayList<String>();
            for (String test : testInfos.keySet()) {
                ApptimizeTestInfo apptimizeTestInfo = testInfos.get(test);
                if (apptimizeTestInfo.userHasParticipated()) {
                    activeTestInfos.add(
                            apptimizeTestInfo.getTestName()
                                    + ""
                                    + apptimizeTestInfo.getEnrolledVariantName());
                }
            }
            this.setTestsHook.invoke(null,
                    hookArgument, activeTestInfos.toArray(new String[activeTestInfos.size()]));
        } catch (IllegalAccessException e) {
            Logger.debug(TAG, STRINGS[66]);
        } catch (InvocationTargetException e) {
            Logger.debug(TAG, STRINGS[69]);
        }
    }

    /**
     * The Date built from getExpiration() goes into the start-date position. The enrolled date
     * comes from the enrollment history. The persisted variant is read from the same scope-c key
     * that persistVariant builds from the experiment id and version, defaulting to 0. The cast
     * expects the Integer that persistVariant writes.
     */
    private ApptimizeTestInfo toTestInfo(final Experiment experiment) {
        final Long experimentId = experiment.getId();

        Date startDate = null;
        if (experiment.getExpiration() != null) {
            startDate = new Date(experiment.getExpiration().longValue());
        }

        Date enrolledDate = null;

        final Map<Long, Long> enrolled = enrollmentHistory.getEnrollmentTimes();
        if (enrolled.containsKey(experimentId)) {
            enrolledDate = new Date(enrolled.get(experimentId).longValue());
        }

        String persistenceKey = "" + experimentId + "" + experiment.getVersion();
        Integer persistedVariantId = (Integer) this.attributeStore.getAttribute(AttributeScope.c, persistenceKey);
        if (persistedVariantId == null) {
            persistedVariantId = 0;
        }

        return new ApptimizeTestInfo(experiment.getName(),
                experiment.getEnrollmentId(),
                experiment.getTestType(),
                experiment.getVariantName(),
                experimentId,
                startDate, enrolledDate,
                enrollmentHistory.hasRun(experimentId), experiment.getVersion(), experiment.getPriority(), persistedVariantId, getUserId(), getEnvironmentKey());
    }

    /**
     * Keys results by experiment name, so if two active experiments share a name, the later one in
     * iteration order replaces the earlier. Active ids missing from the metadata are logged and
     * skipped. Every return is read-only.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> result = new HashMap<String, ApptimizeTestInfo>();

        final ExperimentSpec spec = engine.getCurrentSnapshot();
        if (spec == null) {
            return Collections.unmodifiableMap(result);
        }

        final ExperimentMetaData storable = spec.getMetaData();
        if (!(storable instanceof MetadataDocument)) {
            return Collections.unmodifiableMap(result);
        }

        final MetadataDocument configuration = (MetadataDocument) storable;
        for (final Long id : getActiveExperimentIds()) {

            final Experiment experiment = configuration.findExperiment(id.longValue());

            if (experiment == null) {
                Logger.debug(TAG, STRINGS[43]
                        + id
                        + STRINGS[44]);
                continue;
            }

            final ApptimizeTestInfo info = toTestInfo(experiment);

            result.put(experiment.getName(), info);
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * Unlike getTestInfos, this covers every experiment in the metadata, not only active ones.
     * Results are keyed by id, and each inner map is read-only.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentDetails() {
        Map<Long, Map<String, Object>> result = new HashMap<Long, Map<String, Object>>();

        final ExperimentSpec config = engine.getCurrentSnapshot();
        if (config == null) {
            return Collections.unmodifiableMap(result);
        }

        final ExperimentMetaData storable = config.getMetaData();
        if (!(storable instanceof MetadataDocument)) {
            return Collections.unmodifiableMap(result);
        }

        final MetadataDocument configuration = (MetadataDocument) storable;
        for (final Experiment experiment : configuration.getExperiments()) {
            Map<String, Object> dict = new HashMap<String, Object>();
            dict.put(STRINGS[35], experiment.getId());
            dict.put(STRINGS[34], experiment.getVariantName());
            dict.put(STRINGS[33], experiment.getEnrollmentId());
            dict.put(STRINGS[32], experiment.getName());

            result.put(experiment.getId(), Collections.unmodifiableMap(dict));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The order matters. The old state must be read for unenrollment before engine.setSessionId
     * changes the session. Clearing the five scopes triggers a refresh, and the final diff runs
     * from null to the engine's new state.
     */
    public synchronized void setUserId(String userId) {
        if (!ClientIdProvider.equal(this.userId, userId)) {
            ExperimentSnapshot old = engine.getState();
            unenrollStale(old);
            this.userId = userId;
            this.eventStore.setUserId(userId);
            engine.setSessionId(userId);
            updateAttributeTypes(Arrays.asList(
                    AttributeScope.a,
                    AttributeScope.h,
                    AttributeScope.g,
                    AttributeScope.j,
                    AttributeScope.k));
            diffConfigs(null, engine.getState());
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public String getEnvironmentKey() {
        return this.environmentKey;
    }

    /**
     * This listener and the two set below are read under the lock in the notify methods, so a
     * change takes effect for the next notification.
     */
    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        this.testRunListener = testRunListener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener enrollmentListener) {
        this.enrollmentListener = enrollmentListener;
    }

    public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.processedListeners.add(processedListener);
    }

    public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.processedListeners.remove(processedListener);
    }

    /**
     * Returns the engine's set as is; callers here only read it.
     */
    final synchronized Set<Long> getActiveExperimentIds() {
        return engine.getActiveIds();
    }

    public synchronized Accessor getPropertyStore() {
        return accessor;
    }

    public synchronized ExperimentSnapshot getConfig() {
        return engine.getState();
    }

    public synchronized Map<String, Object> getUserAttributes() {
        // A read-only wrapper, so callers cannot change the targeting attributes through it. The
        // same applies to the feature flag, group and record getters below.
        return Collections.unmodifiableMap(attributeStore.targetingAttributes());
    }

    public synchronized Map<String, Object> getStoredAttributes() {
        return attributeStore.storedAttributes();
    }

    /**
     * Static and unlocked. It reads one scope directly from the given store.
     */
    public static Map<String, Object> getAttributesFor(AttributeStore store, AttributeScope t) {
        Map<String, Object> storedAttributes = store.getAttributes(t);
        return storedAttributes;
    }

    public synchronized Map<String, Object> getAttributesByKind(AttributeKind kind) {
        return attributeStore.mergedAttributes(kind);
    }

    public synchronized Map<String, Object> getAttributeMap(AttributeScope scope) {
        return attributeStore.getAttributes(scope);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlagStore.getState());
    }

    public synchronized Map<String, Set<String>> getTargetingGroups() {
        return Collections.unmodifiableMap(groupStore.getValues());
    }

    public synchronized List<Map<String, Object>> getExperimentRecords() {
        return Collections.unmodifiableList(recordStore.readRecords());
    }
}
