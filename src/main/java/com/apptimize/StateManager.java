/*
 * Keeps two snapshot slots, an initial one and a pending one that can take over, and rebuilds the
 * experiment state (rules, variants, active ids, exclusion keys, identities) from metadata
 * documents. Documents arrive through recordEvent or storeEvent. Those that must be applied pass
 * through rule callbacks, and applyIfNewer hands any document not older than the current spec to
 * processUpdate, which evaluates conditions, fills fresh collections through visitor chains and
 * installs the result with saveState. Each state change is posted to the dispatcher's callback
 * scheduler and sent over a JS method bridge with a checksum attached, and the bridge can call
 * back into restoreState, flushPending and handleIncoming. Changes count as pending while current
 * is not the initial snapshot; reportState adopts the pending one, and rollback or a second retry
 * returns to initial.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class StateManager implements EventLifecycle {

    // Messages are stored obfuscated and decoded when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each character is XORed with one of five keys picked by its position modulo 5, so
        // position 7 uses the case 2 key. The interned results are then looked up by index, both
        // as log messages and as the names bound on the JS bridge.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    // Current snapshot (may be pending)
    Snapshot current;
    /**
     * Snapshot over the pending store. It becomes current in the constructor when it already holds
     * a spec, and again in reportState.
     */
    private final Snapshot pending;
    /**
     * Snapshot given to the constructor. hasPendingChanges compares current against it by
     * identity, recordEvent writes to it while changes are pending, and rollback switches back to
     * it.
     */
    private final Snapshot initial;

    // Number of retries since the last accepted state
    private int retryCount = 0;

    /**
     * Store that refresh reloads bindings from when the current metadata is not a
     * MetadataDocument.
     */
    private StoreInitializer loader;

    /**
     * Lifecycle callbacks wrapped by Callbacks.of for every task built in runDeferred and runTask.
     */
    private final List<Lifecycle> rules;
    /**
     * Used by reportState and rollback to track a document asynchronously with the final flag set
     * to true.
     */
    private final DataStore sender;
    /**
     * Receives the test config built in processUpdate, whose local variable of the same name
     * shadows this field.
     */
    private final Tracker tracker;
    /**
     * Updated with each document's schedule data before that document's conditions are evaluated.
     */
    private final FlagSchedule scheduler;
    private final String deviceId;
    private final String appKey;

    private String sessionId;

    private final AppAgent context;
    private Options options;

    /**
     * Latest applied experiment state. It stays null until refresh, restoreState or saveState sets
     * it, and until then getChecksum and getActiveIds use empty sets.
     */
    private ExperimentSnapshot state;

    /**
     * A copy-on-write list lets readers iterate a stable copy while addListener appends.
     */
    List<ResultsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Built in the constructor. It carries state out with send and routes three bound names back
     * into restoreState, flushPending and handleIncoming.
     */
    private MethodBridge jsBridge;

    static final String TAG = StateManager.class.getSimpleName();

    //------------------------------------------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------------------------------------------

    public StateManager(Snapshot snapshot, StoreInitializer loader, StoreInitializer pending, List<Lifecycle> rules, DataStore sender, Tracker tracker, FlagSchedule scheduler, String appKey, String sessionID, String deviceId, AppAgent context, Options options) {
        // Current and initial start as the same object, so hasPendingChanges is false unless the
        // pending store already holds a spec.
        this.current = this.initial = snapshot;
        this.loader = loader;
        this.rules = rules;
        this.sender = sender;
        this.tracker = tracker;
        this.scheduler = scheduler;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.context = context;
        this.options = options;
        this.setSessionId(sessionID);

        Logger.info(TAG, STRINGS[9]);

        // If the pending store already holds a spec, the manager starts with that snapshot as
        // current and flushes it, so pending changes exist from the start.
        this.pending = new Snapshot(pending, context, true);
        if (this.pending.read() != null) {
            this.current = this.pending;
            this.pending.flush();
        }

        try {
            // The private methods are found by reflection with their exact parameter types. If a
            // signature changes, NoSuchMethodException is thrown and only logged, and the bridge
            // is not built.
            this.jsBridge = new MethodBinder(this)
                    .bind(STRINGS[10], StateManager.class.getDeclaredMethod("restoreState", new Class[]{Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class}))
                    .bind(STRINGS[11], StateManager.class.getDeclaredMethod("flushPending", (Class[]) null))
                    .bind(STRINGS[7], StateManager.class.getDeclaredMethod("handleIncoming", new Class[]{Map.class}))
                    .build(context.getRuntime());
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, STRINGS[8], e);
        }
        this.setSessionId(sessionID);
    }

    /**
     * Folds the checksum of the enrolled ids and the checksum of the excluded keys into one
     * Adler32 value, in that order. With no state, empty sets are hashed instead. Every bridge
     * send carries this value.
     */
    @Override
    public synchronized long getChecksum() {
        final Adler32 sum = new Adler32();
        Set<Long> enrolledIds = new HashSet<>();
        Set<String> excludedKeys = new HashSet<>();

        if (state != null) {
            enrolledIds = state.getEnrolledIds();
            excludedKeys = state.getExcludedKeys();
        }
        CryptoUtils.updateChecksum(sum, CryptoUtils.checksum(enrolledIds));
        CryptoUtils.updateChecksum(sum, CryptoUtils.checksum(excludedKeys));
        return sum.getValue();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * With nothing pending, the document goes to storeEvent with shouldUpdate false. Otherwise a
     * spec built from it is written straight to the initial snapshot, without rule callbacks or
     * processUpdate, and the pending snapshot is not touched. The sessionKey argument fills the
     * app name slot of the spec.
     */
    public synchronized void recordEvent(MetadataDocument event, String sessionKey, String extra, Config callbacks, Set<Long> activeIds, EvalContext eval, BaseTask onComplete) {
        if (!hasPendingChanges()) {
            storeEvent(event, sessionKey, extra, false, callbacks, activeIds, eval, onComplete);
            return;
        }

        // While changes are pending, the event is recorded against the initial snapshot
        ExperimentSpec metaData = new ExperimentSpec(deviceId, sessionKey, extra, context.getDispatcher().now(), event, activeIds, ClientIdProvider.currentId(), false);

        initial.write(metaData);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Reapplies whatever the current snapshot holds. A MetadataDocument goes through the immediate
     * rule callbacks into ApplyMetaDataAndCompleteTask. Any other metadata makes the bindings
     * reload from the loader's store before FallbackTask runs. With no spec, only the debug
     * message is logged before onComplete runs.
     */
    public synchronized void refresh(Config callbacks, Set<Long> next, EvalContext eval, BaseTask onComplete) {

        ExperimentSpec current = this.current.read();

        if (current != null) {
            ExperimentMetaData oldMeta = current.getMetaData();
            if (oldMeta instanceof MetadataDocument) {
                runTask(oldMeta, new ApplyMetaDataAndCompleteTask(this, oldMeta, callbacks, current, next, eval, onComplete));
                return;
            }

            // Otherwise reload the bindings from storage.
            StrictMode.ThreadPolicy savePolicy = StrictMode.allowThreadDiskWrites();
            try {
                ExperimentSnapshot old = this.state;
                this.state = ConfigLoader.load(this.loader.getStore(), context);
                notifyStateChanged(old, this.state, ChangeType.BINDINGS_APPLIED);
            } finally {
                StrictMode.setThreadPolicy(savePolicy);
            }

            runTask(oldMeta, new FallbackTask(this, onComplete));
            return;
        }

        Logger.debug(TAG, STRINGS[17]);
        onComplete.run();
    }

    /**
     * Returns early only when the current spec is strictly newer. For example, current 101 against
     * meta 100 returns, while current 100 against meta 100 goes on to processUpdate. The cast
     * requires meta to be a MetadataDocument.
     */
    synchronized void applyIfNewer(ExperimentMetaData meta, Config callbacks, ExperimentSpec triggering, Set<Long> activeIds, EvalContext eval) {
        ExperimentSpec current = getCurrentSnapshot();

        if (current != null && current.getMetaData().getTimestamp() > meta.getTimestamp()) {
            // ignore older ExperimentMetaData
            return;
        }

        processUpdate((MetadataDocument) meta, callbacks, triggering, activeIds, eval);
    }

    public void setSessionId(String sessionID) {
        this.sessionId = sessionID;
    }

    /**
     * Wraps onComplete in a DeferredTask. runDeferred, used by storeEvent, goes through this
     * method, while runTask, used by refresh, builds a CallbackTask instead.
     */
    static BaseTask wrapCallback(ExperimentMetaData meta, Callbacks<Lifecycle> callbacks, BaseTask onComplete) {
        return new DeferredTask(callbacks, onComplete, meta);
    }

    private static BaseTask createTask(ExperimentMetaData meta, Callbacks<Lifecycle> callbacks, BaseTask onComplete) {
        return new CallbackTask(callbacks, onComplete, meta);
    }

    private void runDeferred(ExperimentMetaData meta, BaseTask onComplete) {
        wrapCallback(meta, Callbacks.of(rules), onComplete).run();
    }

    private void runTask(ExperimentMetaData meta, BaseTask onComplete) {
        createTask(meta, Callbacks.of(rules), onComplete).run();
    }

    // While changes are pending, the first retry flushes the current snapshot
    // and the second one rolls back to the initial snapshot.
    void handleRetry() {
        // Retries are counted only while the runtime is active and changes are pending.
        // reportState sets the count back to zero.
        if (!context.getRuntime().isActive()) {
            return;
        }

        if (!hasPendingChanges()) {
            return;
        }

        retryCount++;
        // On the first retry the pending snapshot is flushed, and on the second the manager rolls
        // back. After rollback nothing is pending, so later calls return before counting.
        if (retryCount == 2) {
            rollback();
        } else if (retryCount == 1) {
            current.flush();
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Sync
    //--------------------------------------------------------------------------------------------------------------

    public void reportState(MetadataDocument state) {
        // The pending snapshot is adopted, flushed and reset under the lock, which makes
        // hasPendingChanges true. Tracking and the bridge send happen after the lock is released.
        synchronized (this) {
            retryCount = 0;
            Logger.info(TAG, STRINGS[2]);
            current = pending;
            current.flush();
            current.reset();
        }

        // The document is tracked with an empty app name, a null version and the final flag set.
        sender.trackEventAsync(state, "", null, true);

        try {
            // A JSON failure is logged and reported and is not rethrown, so the state change above
            // stays in place.
            jsBridge.send(STRINGS[3], getChecksum(), new Object[]{JsonUtils.unwrapJson(state.toJson())});
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[1], e);
            context.getErrorReporter().report(EventType.EXCEPTION, e);
        }
    }

    /**
     * Switches back to initial and reads its spec under the lock. Outside the lock it tracks the
     * initial metadata again when that is a MetadataDocument, then tells the bridge with a single
     * null payload.
     */
    public void rollback() {
        ExperimentMetaData restore = null;
        ExperimentSpec initialSpec = null;

        synchronized (this) {
            // The snapshot being left is flushed before current is replaced.
            current.flush();
            current = initial;
            initialSpec = current.read();
            if (initialSpec != null) {
                restore = initialSpec.getMetaData();
            }
        }

        if (restore instanceof MetadataDocument) {
            sender.trackEventAsync((MetadataDocument) restore, initialSpec.getAppName(), initialSpec.getAppVersion(), true);
        }

        jsBridge.send(STRINGS[12], getChecksum(), new Object[]{null});
    }

    /**
     * Bridge entry point. A null map means roll back. Otherwise the map is parsed into a
     * MetadataDocument and reported. A parse failure is logged and reported and then nothing else
     * happens.
     */
    public void handleIncoming(Map<Object, Object> state) {
        if (state == null) {
            rollback();
            return;
        }
        MetadataDocument event = null;
        try {
            event = MetadataDocument.fromJson(JsonUtils.toJsonObject(state), context);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[0], e);
            context.getErrorReporter().report(EventType.EXCEPTION, e);
        }
        if (event != null) {
            reportState(event);
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Delivery
    //--------------------------------------------------------------------------------------------------------------

    synchronized void storeEvent(MetadataDocument state, String appName, String appVersion, boolean shouldUpdate, Config callbacks, Set<Long> activeIds, EvalContext eval, BaseTask onComplete) {
        // The stored spec is read first so shouldReplace can compare it with the new one.
        ExperimentSpec cur = current.read();

        ExperimentSpec next = new ExperimentSpec(deviceId, appName, appVersion, context.getDispatcher().now(), state, activeIds, ClientIdProvider.currentId(), true);
        // Only when no update is forced and shouldReplace finds nothing new is the spec just
        // written to current and onComplete run. Every other case goes through the deferred rule
        // callbacks into ApplyResultsTask, which receives the document's timestamp.
        if (!shouldUpdate && !shouldReplace(cur, next)) {
            current.write(next);

            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        int trackingTimestamp = state.getTimestamp();
        runDeferred(state, new ApplyResultsTask(this, trackingTimestamp, next, state, callbacks, activeIds, eval, onComplete));
    }

    /**
     * Turns each StoredValue into a plain map through its JSON form so the bridge can carry it.
     * The cast requires each value's JSON to unwrap to a map.
     */
    private static Map<String, Map<Object, Object>> toSerializableMap(Map<String, StoredValue> old) throws JSONException {
        Map<String, Map<Object, Object>> mapMap = new HashMap<>();
        for (Map.Entry<String, StoredValue> kv : old.entrySet()) {
            mapMap.put(kv.getKey(), (Map<Object, Object>) JsonUtils.unwrapJson(kv.getValue().toJson()));
        }
        return mapMap;
    }

    /**
     * Reverse of toSerializableMap. A ClassCastException becomes a JSONException so restoreState's
     * handler catches it.
     */
    private Map<String, StoredValue> fromSerializableMap(Map<String, Map<Object, Object>> old) throws JSONException {
        Map<String, StoredValue> converted = new HashMap<>();

        for (Map.Entry<String, Map<Object, Object>> kv : old.entrySet()) {
            try {
                converted.put(kv.getKey(), (StoredValue) TargetedValue.fromJson(JsonUtils.toJsonObject(kv.getValue()), context));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return converted;
    }

    /**
     * Called through the bridge with plain maps, in the same order that saveState sends them. Any
     * JSON or API failure is thrown before the assignment, so state keeps its old value. Unlike
     * saveState, this method sends nothing back over the bridge.
     */
    private synchronized void restoreState(Map<Object, Object> experiment, Map<String, Map<Object, Object>> rules, Map<String, Map<Object, Object>> configs, Map<String, Long> activeVariants, Set<Long> activeIds, Set<String> exclusionKeys, List<Object> identities) {
        try {
            ExperimentSnapshot old = this.state;

            this.state = new ExperimentSnapshot(ExperimentSpec.fromJson(JsonUtils.toJsonObject(experiment), context),
                    fromSerializableMap(rules),
                    fromSerializableMap(configs),
                    activeVariants, activeIds, exclusionKeys, Identity.fromJsonArray(JsonUtils.toJsonArray(identities)));

            notifyStateChanged(old, this.state, ChangeType.FROM_DISK);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[5], e);
            context.getErrorReporter().report(EventType.EXCEPTION, e);
        } catch (ApiException e) {
            Logger.error(TAG, STRINGS[6], e);
            context.getErrorReporter().report(EventType.EXCEPTION, e);
        }
    }

    /**
     * Installs the new state and posts a BINDINGS_APPLIED change. It then sends the same seven
     * values in plain form, in restoreState's parameter order.
     */
    private synchronized void saveState(ExperimentSpec experiment, Map<String, StoredValue> rules, Map<String, StoredValue> configs, Map<String, Long> activeVariants, Set<Long> activeIds, Set<String> exclusionKeys, List<Identity> identities) {
        ExperimentSnapshot old = this.state;

        this.state = new ExperimentSnapshot(experiment, rules, configs, activeVariants, activeIds, exclusionKeys, identities);
        notifyStateChanged(old, this.state, ChangeType.BINDINGS_APPLIED);

        try {
            jsBridge.send(STRINGS[14], getChecksum(), new Object[]{
                    JsonUtils.unwrapJson(experiment.toJson()),
                    toSerializableMap(rules), toSerializableMap(configs),
                    activeVariants, activeIds, exclusionKeys,
                    JsonUtils.fromJsonArray(Identity.toJson(identities))
            });
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[13], e);
            context.getErrorReporter().report(EventType.EXCEPTION, e);
        }
    }


    /**
     * Rebuilds the whole state from one document into fresh collections, so nothing from the
     * previous state survives except update entries taken from the overrides. It finishes by
     * posting a Config with -1 as its last value.
     */
    synchronized void processUpdate(MetadataDocument event, Config callbacks, ExperimentSpec triggering, Set<Long> activeIds, EvalContext eval) {
        Set<String> exclusionKeys;
        List<StateEntry> updates = new ArrayList<>(callbacks.getUpdates());
        Map<Long, StateEntry> overrides = callbacks.getOverrides();

        scheduler.update(event.getScheduleData(), eval);
        // The scheduler must be updated before getState is read, so that conditions see this
        // document's schedule, the option values and its timestamp.
        eval = eval.withSchedule(scheduler.getState()).withOptions(options.getValues()).withTimestamp(event.getTimestamp());

        // Update data stores
        Map<Long, StateEntry> overridden = new HashMap<>();
        Map<String, StoredValue> rules = new HashMap<>();
        Map<String, StoredValue> variants = new HashMap<>();
        Map<String, Long> activeVariants = new HashMap<>();
        Set<Long> active = new HashSet<>();
        exclusionKeys = new HashSet<>();
        List<Identity> identities = new ArrayList<>();

        // Local builder that shadows the tracker field. Its built result is pushed into the field
        // near the end.
        TestConfigBuilder tracker = TestConfigBuilder.createDefault();

        // uncontrolled is true if the event's own conditions do not all match
        boolean uncontrolled = !allMatch(event.getConditions(), eval);
        // Variants are only applied when no experiment ids are active
        if (activeIds.isEmpty()) {
            applyVariants(event, variants, activeVariants, identities, eval, context);
        }

        // Exclusion keys are gathered whether or not experiment ids are active.
        exclusionKeys = collectKeys(event, activeIds, eval);

        // Apply current experiment state
        applyRules(event,
                overrides,
                overridden,
                rules,
                active,
                activeVariants,
                identities,
                tracker,
                activeIds, eval, appKey, this.sessionId, context);

        // A request's identity is added when any trigger condition matches, or when all its own
        // conditions match and the document's conditions matched too. For example, with
        // uncontrolled true, only trigger conditions can add an identity.
        for (RequestData request : event.getRequests()) {
            if (anyMatch(request.getTriggerConditions(), eval) || (allMatch(request.getConditions(), eval) && !uncontrolled)) {
                identities.add(request.getIdentity());
            }
        }

        // Fill in any gaps with current state
        for (Map.Entry<Long, StateEntry> entry : overrides.entrySet()) {
            Long id = entry.getKey();
            // The overridden map is the one handed to applyRules. Override ids missing from it
            // keep their prior entry as an update.
            if (!overridden.containsKey(id)) {
                // There was no change in this entry, so the prior state is kept
                updates.add(entry.getValue());
            }
        }

        // Finally apply the updates locally
        this.tracker.update(tracker.build());
        // The triggering spec is saved, not a spec built from this document.
        saveState(triggering, rules, variants, activeVariants, active, exclusionKeys, identities);
        notifyChange(new Config(overridden, updates, -1L));

        Logger.verbose(TAG, STRINGS[15] + exclusionKeys);
        Logger.trace(TAG, STRINGS[16]);
    }

    /**
     * An empty list gives false, and a null evaluation counts as no match.
     */
    private static boolean anyMatch(List<Condition> conditions, EvalContext context) {
        for (Condition condition : conditions) {
            Boolean eval = condition.evaluate(context);
            if (eval != null && eval) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list gives true, and a null evaluation counts as a failure. For example,
     * results true and null give false.
     */
    private static boolean allMatch(List<Condition> conditions, EvalContext context) {
        if (conditions == null) {
            return true;
        }
        for (Condition condition : conditions) {
            Boolean eval = condition.evaluate(context);
            if (eval == null || !eval) {
                return false;
            }
        }
        return true;
    }

    /**
     * The document is visited by a chain that runs the id filter and then the eval filter ahead of
     * the collector. The same filter instances are also set on the collector, which returns its
     * collected keys.
     */
    private static Set<String> collectKeys(MetadataDocument event, Set<Long> activeIds, EvalContext eval) {
        DistinctKeyCollector collector = new DistinctKeyCollector();
        ExperimentIdFilter idFilter = new ExperimentIdFilter(activeIds);
        collector.flags = idFilter;
        EvalContextFilter evalFilter = new EvalContextFilter(eval);
        collector.ruleFlags = evalFilter;
        FilterBase chain = new FilterBase(collector);
        chain.add(idFilter);
        chain.add(evalFilter);
        event.accept(chain);

        return collector.keys;
    }

    /**
     * Wires a visitor graph and visits the document once. Five filters are added to the
     * KeyedFilter in order, feeding a merge of RootRule, RuleContext and ConfigCollector. The
     * cross-links must all be set before accept, because visiting happens there. Here collector is
     * the document, callbacks holds the overrides, and updates is the overridden map.
     */
    private static void applyRules(MetadataDocument collector, Map<Long, StateEntry> callbacks, Map<Long, StateEntry> updates, Map<String, StoredValue> results, Set<Long> experiments, Map<String, Long> cookieValues, List<Identity> activeIdentities, TestConfigBuilder names, Set<Long> activeIds, EvalContext eval, String appKey, String userId, AppAgent context) {
        RuleContext rules = new RuleContext(callbacks, updates, experiments, results, cookieValues, activeIdentities, context);
        RootRule root = new RootRule(null);
        ConfigCollector configCollector = new ConfigCollector(names);
        ChainedVisitor merge = new ChainedVisitor(root, new ChainedVisitor(rules, configCollector));
        EvalContextFilter filter = new EvalContextFilter(eval);
        ValueCollector value = new ValueCollector();
        VariantEnabledFilter enabled = new VariantEnabledFilter();
        ExperimentIdFilter experiment = new ExperimentIdFilter(activeIds);
        VariantIdentityMapper identity = new VariantIdentityMapper();
        KeyedFilter instances = new KeyedFilter(appKey, userId, merge);
        instances.add(filter);
        instances.add(experiment);
        instances.add(value);
        instances.add(enabled);
        instances.add(identity);
        enabled.qualifier = value;
        enabled.ruleFlags = filter;
        enabled.flags = experiment;
        value.keyedFilter = instances;
        root.evalFilter = filter;
        root.idFilter = experiment;
        root.enabledFilter = enabled;
        configCollector.enabledFilter = enabled;
        rules.identityMapper = identity;
        rules.enabledFilter = enabled;
        collector.accept(instances);
    }

    /**
     * Fills variants, variantValues and activeIdentities from one pass of the document through the
     * eval filter and the identity mapper. processUpdate calls it only when no experiment ids are
     * active.
     */
    private static void applyVariants(MetadataDocument event, Map<String, StoredValue> variants, Map<String, Long> variantValues, List<Identity> activeIdentities, EvalContext eval, AppAgent context) {
        GroupSource variantSource = new GroupSource(variants, variantValues, activeIdentities, context);
        ItemIdentityMapper identityMapper = new ItemIdentityMapper();
        variantSource.identityMapper = identityMapper;
        EvalContextFilter filter = new EvalContextFilter(eval);
        variantSource.evalFilter = filter;

        event.accept(new FilterBase(variantSource).add(filter).add(identityMapper));
    }

    /**
     * Returns true when nothing is stored, the new metadata is strictly newer, the stored metadata
     * is not a MetadataDocument, or the app names or keys differ. For example, equal timestamps,
     * names and keys give false, so storeEvent just writes the spec.
     */
    private static boolean shouldReplace(ExperimentSpec oldEvent, ExperimentSpec newEvent) {
        if (oldEvent == null) {
            return true;
        }
        if (newEvent.getMetaData().getTimestamp() > oldEvent.getMetaData().getTimestamp()) {
            return true;
        }
        if (!(oldEvent.getMetaData() instanceof MetadataDocument)) {
            return true;
        }
        if (!newEvent.getAppName().equals(oldEvent.getAppName())) {
            return true;
        }
        if (!newEvent.getKey().equals(oldEvent.getKey())) {
            return true;
        }

        return false;
    }

    public synchronized void addListener(ResultsListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Listener work is posted to the callback scheduler, and the bridge gets a send with the
     * checksum and no arguments.
     */
    private synchronized void notifyChange(Config callbacks) {
        context.getDispatcher().post(Schedulers.CALLBACK, new ResultsUpdateTask(this, callbacks));

        jsBridge.send(STRINGS[4], getChecksum(), new Object[0]);
    }

    /**
     * Bound on the bridge. It only posts an ExperimentSyncTask.
     */
    private synchronized void flushPending() {
        context.getDispatcher().post(Schedulers.CALLBACK, new ExperimentSyncTask(this));
    }

    /**
     * Called by refresh, restoreState and saveState, each passing a different change type. The old
     * and new states go to ExperimentTransitionTask.
     */
    private synchronized void notifyStateChanged(ExperimentSnapshot old, ExperimentSnapshot current, ChangeType reason) {
        context.getDispatcher().post(Schedulers.CALLBACK, new ExperimentTransitionTask(this, old, current, reason));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------------------------------------------------

    final synchronized boolean hasPendingChanges() {
        // This is an identity comparison. reportState makes current the pending object, and
        // rollback sets it back to initial.
        return this.current != this.initial;
    }

    public synchronized ExperimentSpec getCurrentSnapshot() {
        return current.read();
    }

    public synchronized Set<Long> getActiveIds() {
        // Without state, an immutable empty set is returned.
        if (this.state != null) {
            return this.state.getEnrolledIds();
        }
        return Collections.emptySet();
    }

    public synchronized ExperimentSnapshot getState() {
        return this.state;
    }
}
