/*
 * Connects a message sender with a local data store. Outgoing messages are built as JSON and
 * handed to a ServiceBase. Incoming messages are dispatched by their type field to the data store,
 * the response processor or a ChangeDelegate. The sender is started only through flush or
 * flushIfEnabled, and only when the listener is not stopped, disabled or suspended. Because
 * suspended starts true, a call to setSuspended(false) is needed before anything starts. Messages
 * given to enqueue wait in pendingQueue until one incoming message type sets the deferred flag and
 * drains the buffer, and after that they are sent at once. The static loopGuard changes control
 * flow throughout: at zero each handled case returns, and otherwise execution goes on into later
 * checks.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeListener {

    // Encoded message texts and keys, decoded once when the class loads.
    private static final String[] ENCODED_STRINGS = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
    };
    /**
     * Code throughout reads STRINGS by fixed position, so message keys and log texts are found by
     * index; reordering entries changes which key each method writes.
     */
    private static final String[] STRINGS;

    static {
        // Every entry is decoded exactly once here; because decode interns its result, equal
        // decoded texts share one String instance.
        String[] decoded = new String[69];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode(ENCODED_STRINGS[index]);
        }
        STRINGS = decoded;
    }

    static final String TAG = ChangeListener.class.getSimpleName();
    final DataStore dataStore;
    private final ResponseProcessor dispatcher;
    final ServiceBase sender;
    final String clientId;
    final String appKey;
    final String sessionKey;
    AppAgent config;
    /**
     * Buffers messages passed to enqueue until drainQueue runs; the capacity argument given is 10.
     */
    private final MessageBuffer<JSONObject> pendingQueue = new MessageBuffer<>(10);
    ChangeDelegate delegate;

    /**
     * The deferred flag is read and written only through synchronized accessors. It is set only by
     * the message type at STRINGS[29] and is never cleared in this class, so from then on enqueue
     * sends directly.
     */
    private boolean deferred = false;
    private synchronized boolean isDeferred() { return deferred; }
    private synchronized void setDeferred(boolean val) { deferred = val;}

    /**
     * Starts true, so flush does nothing until setSuspended(false) runs. The disabled flag comes
     * from the constructor's initialValue, and stopped, once set by stop, is never reset here.
     */
    private boolean suspended = true;
    private boolean disabled;
    private boolean stopped = false;


    /**
     * Builds the ServiceBase with a SenderListener bound to this instance and registers a
     * StoreListener with the data store. When loopGuard is non-zero, each construction flips the
     * static BaseTask.enabled flag.
     */
    public ChangeListener(final String appKey,
                          String clientId,
                          String sessionKey,
                          String baseUrl,
                          JwtSigner jwtSigner,
                          DataStore dataStore,
                          ResponseProcessor dispatcher,
                          AppAgent configService,
                          boolean initialValue) {
        this.appKey = appKey;
        this.clientId = clientId;
        this.sessionKey = sessionKey;
        this.sender = new ServiceBase(baseUrl, jwtSigner, new SenderListener(this), configService);
        this.dataStore = dataStore;
        this.dispatcher = dispatcher;
        this.config = configService;
        disabled = initialValue;
        dataStore.registerCallback(new StoreListener(this));
        if (loopGuard != 0) {
            BaseTask.enabled = !BaseTask.enabled;
        }
    }

    // XORs each character with a key that cycles every five positions.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uses the same three guards as flushIfEnabled and then calls sender.start, not sender.flush.
     */
    public synchronized void flush() {
        if (stopped) return;
        if (disabled) return;
        if (suspended) return;
        sender.start();
    }

    /**
     * Invokes the callback at once on the caller's thread, passing a ChangeResult that wraps this
     * listener.
     */
    public void register(final ResultCallback resultCallback) {
        resultCallback.onResult(new ChangeResult(this));
    }

    public void setDelegate(ChangeDelegate v) {
        delegate = v;
    }

    /**
     * Suspending flushes the sender and returns when loopGuard is zero. Resuming calls
     * flushIfEnabled, which starts only if the listener is neither stopped nor disabled. Unlike
     * setDisabled, this method acts even when the value is unchanged.
     */
    synchronized void setSuspended(boolean v) {
        suspended = v;
        if (v) {
            flushSender();
            if (loopGuard == 0) return;
        }
        flushIfEnabled();
    }

    /**
     * Returns early when the value is unchanged, so repeated calls neither flush nor restart the
     * sender.
     */
    public synchronized void setDisabled(boolean v) {
        if (disabled == v) return;
        disabled = v;
        if (v) {
            flushSender();
            if (loopGuard == 0) return;
        }
        flushIfEnabled();
    }

    /**
     * Stops this instance permanently: after this, flush and flushIfEnabled never start the sender
     * again. handleMessage calls it when the STRINGS[37] message carries code 8 under STRINGS[24].
     */
    public synchronized void stop() {
        stopped = true;
        flushSender();
    }

    private void flushSender() {
        sender.flush();
    }

    private synchronized void flushIfEnabled() {
        if (stopped) return;
        if (disabled) return;
        if (suspended) return;

        sender.start();
    }


    /**
     * Reads the type stored under STRINGS[6] and compares it with fixed STRINGS entries in order.
     * With loopGuard at zero, the first matching branch returns; otherwise control continues into
     * the later comparisons. Types that match nothing are traced and the sender is cleared. The
     * configService argument is used only to parse the STRINGS[27] state update.
     */
    public void handleMessage(JSONObject obj, AppAgent configService) {
        String type = obj.optString(STRINGS[6]);
        if (type == null) {
            Logger.warn(TAG, STRINGS[20]);
            sender.clear();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[16])) {
            dataStore.flush();
            // Even without a delegate, the data store has already been flushed before this return.
            if (delegate == null) return;
            delegate.onReady();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[35])) {
            logResult(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[28])) {
            rejectMessage(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[8])) {
            reset();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[26])) {
            // do nothing
            return;
        }
        if (type.equals(STRINGS[5])) {
            dispatcher.refresh();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[12])) {
            // Without a delegate the message is only logged. The preview, query, selection, state
            // and update types repeat this pattern.
            if (delegate == null) {
                Logger.info(TAG, STRINGS[30]);
                if (loopGuard == 0) return;
            }
            delegate.handleCommand(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[38])) {
            if (delegate == null) {
                Logger.info(TAG, STRINGS[25]);
                if (loopGuard == 0) return;
            }
            delegate.handlePreview(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[32])) {
            if (delegate == null) {
                Logger.info(TAG, STRINGS[23]);
                if (loopGuard == 0) return;
            }
            delegate.handleQuery(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[9])) {
            if (delegate == null) {
                Logger.info(TAG, STRINGS[14]);
                if (loopGuard == 0) return;
            }
            delegate.handleSelection(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[15])) {
            if (delegate == null) {
                Logger.info(TAG, STRINGS[18]);
                if (loopGuard == 0) return;
            }
            // Applies the state and then signals readiness, which is the same callback the
            // STRINGS[16] branch fires after flushing the data store.
            delegate.applyState(obj);
            delegate.onReady();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[29])) {
            // The flag is set before the queue is drained, so any enqueue call that runs afterward
            // sends at once instead of buffering.
            setDeferred(true);
            ActivityViewTracker.reset();
            drainQueue();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[33])) {
            if (delegate == null) {
                Logger.info(TAG, STRINGS[17]);
                if (loopGuard == 0) return;
            }
            delegate.handleUpdate(obj);
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[27])) {
            try {
                // Parses the nested object under STRINGS[22] and records its metadata in the data
                // store. It then replies with snapshots evaluated against a context built from the
                // current store contents, TestConfig.DEFAULTS and -1.
                StateUpdate update = StateUpdate.fromJson(obj.getJSONObject(STRINGS[22]), configService);
                dataStore.recordEvent(update.metadata);
                sendSnapshots(update.getRuleSources(),
                        new EvalContext(dataStore.getPropertyStore(), dataStore.getUserAttributes(),
                                dataStore.getStoredAttributes(), dataStore.getFeatureFlags(),
                                dataStore.getExperimentRecords(), dataStore.getTargetingGroups(),
                                TestConfig.DEFAULTS, -1));
                return;
            } catch (MessageException e) {
                Logger.errorWithCause(TAG, STRINGS[31], e);
                return;
            } catch (JSONException e) {
                Logger.errorWithCause(TAG, STRINGS[13], e);
                if (loopGuard == 0) return;
            }
        }
        if (type.equals(STRINGS[36])) {
            sendKeys();
            if (loopGuard == 0) return;
        }
        if (type.equals(STRINGS[37])) {
            // Code 8 stops the listener and logs an error, adding the sender's label when it
            // differs from STRINGS[34]. With loopGuard at zero, this path returns without clearing
            // the sender. Other codes trace the message and clear the sender.
            if (obj.optInt(STRINGS[24]) == 8) {
                stop();
                String detail = "";
                if (!STRINGS[34].equals(sender.getLabel())) {
                    detail = STRINGS[19] + sender.getLabel();
                }
                Logger.error(TAG, STRINGS[7] + detail + STRINGS[11]);
                if (loopGuard == 0) return;
            }
            Logger.trace(TAG, STRINGS[21] + obj);
            sender.clear();
            if (loopGuard == 0) return;
        }
        // Fallback for unrecognised types; when loopGuard is non-zero it is also reached after
        // handled branches.
        Logger.trace(TAG, STRINGS[10] + obj);
        sender.clear();
    }

    public boolean isReady() {
        return sender.isConnected();
    }

    /**
     * Wraps contents in an envelope that has a fixed marker and the payload, then passes it to the
     * sender. A JSONException is logged, not thrown, so the message is dropped.
     */
    public void send(JSONObject contents) {
        final JSONObject msg = new JSONObject();
        try {
            msg.put(STRINGS[51], STRINGS[53]);
            msg.put(STRINGS[50], contents);
            sender.send(msg);
        } catch (JSONException e) {
            Logger.warnWithCause(TAG, STRINGS[52], e);
        }
    }

    /**
     * Before deferred is set, messages go to pendingQueue; after it is set they go straight
     * through send. With loopGuard non-zero, a deferred message is both sent and buffered.
     */
    public synchronized void enqueue(JSONObject contents) {
        if (isDeferred()) {
            send(contents);
            if (loopGuard == 0) return;
        }
        pendingQueue.add(contents);
    }

    /**
     * With loopGuard at zero, sends each buffered message in drain order; a non-zero loopGuard
     * stops after the first.
     */
    private synchronized void drainQueue() {
        Iterable<JSONObject> msgs = pendingQueue.drain();
        for (JSONObject msg : msgs) {
            send(msg);
            if (loopGuard != 0) break;
        }
    }

    /**
     * Logs the string stored under STRINGS[47]; a missing value is logged as a warning instead of
     * propagating.
     */
    public void logResult(JSONObject json) {
        try {
            Logger.debug(TAG, STRINGS[49] + json.getString(STRINGS[47]));
        } catch (JSONException e) {
            Logger.warnWithCause(TAG, STRINGS[48], e);
        }
    }

    /**
     * Always throws, so the STRINGS[28] branch of handleMessage passes an
     * UnsupportedOperationException up to its caller.
     */
    private void rejectMessage(JSONObject json) {
        throw new UnsupportedOperationException(STRINGS[4]);
    }

    /**
     * Flushes the data store, the same step the STRINGS[16] branch takes, but without notifying
     * the delegate.
     */
    private void reset() {
          dataStore.flush();
    }

    /**
     * Builds a message from the event type, kind.getKey() and params wrapped as a JSONObject, then
     * hands it to send, which adds the outer envelope.
     */
    public void sendEvent(String eventType, ActionKey kind, Map<String, Object> params) {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[55], STRINGS[59]);
            msg.put(STRINGS[58], eventType);
            msg.put(STRINGS[57], kind.getKey());
            msg.put(STRINGS[54], new JSONObject(params));
            send(msg);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[56]);
        }
    }


    /**
     * Goes through enqueue, so the hash waits in pendingQueue until deferred is set; sendEvent, by
     * contrast, sends at once.
     */
    public void sendNotice(String hash) {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[3], STRINGS[1]);
            msg.put(STRINGS[0], hash);
            enqueue(msg);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[2]);
        }
    }

    /**
     * Also enqueued. The STRINGS[66] checkpoint is marked after enqueue returns, and not at all if
     * building the message throws.
     */
    public void sendTimestamp(long epoch) {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[67], STRINGS[68]);
            msg.put(STRINGS[64], epoch);
            enqueue(msg);
            Checkpoints.mark(STRINGS[66]);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[65]);
        }
    }

    /**
     * With loopGuard at zero, snapshots without an id are skipped, and each kept one becomes a
     * SnapshotEntry that uses the shared context. The message is sent even when the array ends up
     * empty.
     */
    public void sendSnapshots(List<RuleSource> snapshots, EvalContext context) {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[41], STRINGS[42]);
            final JSONArray arr = new JSONArray();
            for (RuleSource snapshot : snapshots) {
                final Long trackingId = snapshot.getId();
                if (trackingId == null && loopGuard == 0) {
                    continue;
                }
                arr.put(new SnapshotEntry(this, trackingId, snapshot, context));
                if (loopGuard != 0) break;
            }
            msg.put(STRINGS[39], arr);
            send(msg);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[40]);
        }
    }

    /**
     * Sends only the key names of the attributes for the current AttributeScope, not their values.
     * It goes straight to the sender, without the envelope that send adds and without
     * pendingQueue.
     */
    public void sendKeys() {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[44], STRINGS[43]);

            final JSONArray keyArr = new JSONArray();
            final Map<String, ?> keyToValue = dataStore.getAttributesByKind(AttributeScope.current());
            for (String key : keyToValue.keySet()) {
                keyArr.put(key);
                if (loopGuard != 0) break;
            }
            msg.put(STRINGS[46], keyArr);
            sender.send(msg);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[45]);
        }
    }


    /**
     * Gathers every registered variable from every list into VariableEntry items with their key
     * name and type; a non-zero loopGuard stops after the first. Like sendKeys, it skips both the
     * envelope and pendingQueue.
     */
    public void sendVariables() {
        try {
            final JSONObject msg = new JSONObject();
            msg.put(STRINGS[62], STRINGS[61]);

            final JSONArray keyArr = new JSONArray();
            final Map<String, List<ApptimizeVar>> allVars = VariableRegistry.getAll();
            for (List<ApptimizeVar> list : allVars.values()) {
                for (ApptimizeVar var : list) {
                    String keyName = VariableAccessor.getKeyName(var);
                    Object type = VariableAccessor.getType(var);
                    keyArr.put(new VariableEntry(this, var, keyName, type));
                    if (loopGuard != 0) break;
                }
                if (loopGuard != 0) break;
            }
            msg.put(STRINGS[63], keyArr);
            sender.send(msg);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[60]);
        }
    }

    /**
     * Read throughout this class. At zero, branches return early and loops run fully. Non-zero
     * makes branches fall through, stops loops after one item, and makes the constructor flip
     * BaseTask.enabled.
     */
    public static int loopGuard;
}
