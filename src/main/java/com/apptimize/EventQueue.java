/*
 * Sequences analytics events for its EventTracker owner: the public entry points post tasks to
 * owner.worker, and those tasks call back into processEvent, updateUser, resetSession or
 * flushBatch. Each record gets a sequence number and an increasing time value before it is added
 * to owner.store. The sequence, last time value, pending count and throttle flag are restored once
 * by loadState and shared by these steps; processEvent, flushBatch and buildBatch check that they
 * run on the owner's event thread. Once pending records would pass 1000, one record noting the
 * count is written and later events are dropped until a committed batch empties the backlog.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventQueue implements EventSequencer {

    /**
     * buildBatch uses indexes 5 and 2 as the response header name and the SimpleDateFormat
     * pattern; the other indexes are passed as log messages.
     */
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    final EventTracker owner;
    private final EventSequencer delegate;
    /**
     * Volatile, so event-thread checks that read it outside the lock still see a stop made on
     * another thread.
     */
    private volatile boolean stopped;
    /**
     * Last time value given to a record; each new record gets a value above it, except where
     * sendTimeRange moves it back.
     */
    private long lastTimestamp;
    private long sequence;
    /**
     * Records written but not yet committed by a batch, checked against the 1000 cap in canSend.
     */
    private int pendingCount;
    private boolean throttled;
    private boolean loaded;
    /**
     * lastUserId is the label on outgoing records; pendingUserId is the latest id asked for,
     * applied after a batch if it differs.
     */
    private String lastUserId;
    private String pendingUserId;
    /**
     * Holds the one open flush latch, or null when none is open.
     */
    private AtomicReference<CountDownLatch> flushLatch;
    private Handler handler;
    private Map<String, Object> attributes;

    EventQueue(EventTracker owner) {
        this.owner = owner;
        this.delegate = this;
        this.stopped = false;
        this.lastTimestamp = 0;
        this.sequence = 0L;
        this.pendingCount = 0;
        this.throttled = false;
        lastUserId = null;
        pendingUserId = lastUserId;
        flushLatch = new AtomicReference<>(null);
        // Runs before handler is set; it only posts a ResetSessionTask, and only when the event
        // thread is already alive.
        startIfEnabled();
        handler = null;
    }

    // Strings are stored XOR-ed with a five-char key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        owner.store.stop();
    }

    @Override
    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Posts a task that waits on a new latch; {@link #endFlush()} releases it.
     */
    @Override
    public void beginFlush() {
        CountDownLatch latch = new CountDownLatch(1);
        // Only a call made while no latch is held posts a waiter; a repeat call's latch is simply
        // dropped.
        if (flushLatch.compareAndSet(null, latch)) {
            owner.worker.post(new AwaitLatchTask(this, latch));
        }
    }

    /**
     * Releases the latch set by {@link #beginFlush()}.
     */
    @Override
    public void endFlush() {
        // getAndSet empties the slot so the next beginFlush can open a new latch; a call with no
        // open latch does nothing.
        CountDownLatch latch = flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Inform the sequencer about the current user ID.
     */
    @Override
    public void setUserId(String userId) {
        owner.worker.post(new SetUserIdTask(this, userId));
    }

    @Override
    public void queueEvent(BaseBuilder<?, ?> event, DeliveryMode context) {
        owner.worker.post(new QueueEventTask(this, event, context));
    }

    @Override
    public void queueBatch(List<JSONObject> events, HttpURLConnection connection) {
        owner.worker.post(new QueueBatchTask(this, events, connection));
    }

    private void startIfEnabled() {
        if (owner.threads.eventThread().isStarted()) {
            owner.worker.post(new ResetSessionTask(this));
        }
    }

    /**
     * The body runs once per instance; later calls return at once, even if the first read failed.
     */
    void loadState() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Disk access is allowed for the read, and the previous policy is restored in finally even
        // if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageReader reader = owner.storage.database().openReader();
            try {
                JSONObject state = reader.readState();
                int count = reader.count();
                reader.commit();
                // With no saved state the counters keep their zero defaults and attributes stay
                // null; the pending count is taken only when state exists.
                if (state != null) {
                    sequence = AttributeBase.getSequence(state);
                    lastTimestamp = AttributeBase.getTimestamp(state);
                    attributes = Collections.unmodifiableMap(new HashMap<>(AttributeBase.getAttributes(state)));
                    pendingCount = count;
                    lastUserId = AttributeBase.getUserId(state);
                    pendingUserId = lastUserId;
                }
            } catch (JSONException e) {
                Logger.warn(EventTracker.TAG, STRINGS[1], e);
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * If the user id changed, sends an event for the new id and one for the previous id.
     */
    void updateUser(String userId) {
        if (stopped) {
            return;
        }
        pendingUserId = userId;
        // canSend(2) makes room for both records. sendEvent labels each with lastUserId at that
        // moment, so the first record carries the old id and the second the new one; if the cap
        // blocks them, lastUserId is unchanged and pendingUserId keeps the request for a later
        // batch.
        if (!ObjectUtils.equal(lastUserId, userId) && canSend(2)) {
            KeyedRecordSpec<?> event = KeyedJsonRecord.create();
            event.setUserId(userId);
            owner.prepareEvent(event);
            sendEvent(event);
            String originalUserId = lastUserId;
            lastUserId = userId;
            PreviousUserBuilder<?> loggedOut = PreviousUser.builder();
            loggedOut.setUserId(originalUserId);
            owner.prepareEvent(loggedOut);
            sendEvent(loggedOut);
        }
    }

    /** A new process run: the time-gap records after it carry a new session id. */
    void resetSession() {
        owner.sessionId = UUID.randomUUID().toString();
    }

    void processEvent(BaseBuilder<?, ?> event, DeliveryMode context) {
        // checkCurrent throws IllegalStateException when called off the event thread.
        owner.threads.eventThread().checkCurrent();

        if (stopped) {
            return;
        }
        // Attributes are recorded before the cap check, so even an event that is then dropped
        // updates them.
        checkUserAttributes(event);

        // Makes room for two records: the event and a possible time-gap record.
        if (!canSend(2)) {
            return;
        }

        checkSessionGap(event);

        sendEvent(event);
        // FLUSH asks the store to flush right after the add; BATCH leaves the record for later.
        if (context == DeliveryMode.FLUSH) {
            owner.store.flush();
        }

        try {
            // The listener gets the JSON of a second build from the same builder; a JSONException
            // there is only logged, and the record stays in the store.
            owner.eventListener.onEvent(event.build().toJson());
        } catch (JSONException e) {
            Logger.error(EventTracker.TAG, STRINGS[0], e);
        }
    }

    private void sendEvent(BaseBuilder<?, ?> event) {
        // With sequence at 41 the record gets min value 42 and sequence becomes 42; the built
        // record is stored and pendingCount grows by one, including when canSend itself calls
        // this.
        event.setLabel(lastUserId);

        event.setMinValue(sequence + 1);
        sequence++;

        assignSequence(event);
        AttributeBase output = event.build();
        owner.store.add(output);
        pendingCount++;
    }

    private void checkUserAttributes(BaseBuilder<?, ?> baseBuilder) {
        owner.threads.eventThread().checkCurrent();
        Map<String, Object> newAttributes = baseBuilder.getAttributes();
        // Logs when the attributes changed and the event's context isn't SYSTEM; while attributes
        // is still null the first event just records them.
        if (attributes != null &&
            !ObjectUtils.equal(newAttributes, attributes) && baseBuilder.getContext() != Constants.SYSTEM) {
            Logger.info(EventTracker.TAG, STRINGS[7]);
        }
        attributes = newAttributes;
    }

    private boolean canSend(int count) {
        // With pendingCount 998, a request for 2 gives 1000 and passes; with 999 it gives 1001, so
        // the count record below is written once and every later call returns false.
        if (!throttled && pendingCount + count <= 1000) {
            return true;
        }
        // If we've hit the threshold, we're simply discarding all events until we flush.
        if (throttled) {
            return false;
        }
        // The count record goes through sendEvent directly, bypassing the cap, and lifts
        // pendingCount one past the level it records.
        LevelBuilder event = IntegerAttribute.newBuilder();
        owner.prepareEvent(event);
        event.setLevel(pendingCount);
        sendEvent(event);
        throttled = true;
        return false;
    }

    private void checkSessionGap(BaseBuilder<?, ?> baseEvent) {
        // With lastTimestamp at 100000, an offset of 40000 or less (100000 - 60000) adds a
        // time-gap record before the event itself.
        if (baseEvent.getOffset() <= lastTimestamp - 60000) {
            sendTimeRange(baseEvent.getOffset(), baseEvent.getLimit());
        }
    }

    private void assignSequence(BaseBuilder<?, ?> baseEvent) {
        // An offset above lastTimestamp becomes the record's time value; otherwise the record gets
        // lastTimestamp + 1, so with lastTimestamp 500 and offset 300 it is stamped 501.
        if (baseEvent.getOffset() > lastTimestamp) {
            baseEvent.setMaxValue(baseEvent.getOffset());
            lastTimestamp = baseEvent.getOffset();
            if (AttributeBase.controlFlag == 0) {
                return;
            }
        }
        baseEvent.setMaxValue(lastTimestamp + 1);
        lastTimestamp = lastTimestamp + 1;
    }

    private void sendTimeRange(long start, long duration) {
        if (stopped) {
            return;
        }
        CoreBuilderBase<?> e = TimeGapEvents.newBuilder();
        owner.prepareEvent(e);
        e.setStart(start);
        e.setDuration(duration);
        e.setSessionId(owner.sessionId);
        // With lastTimestamp 100000 and start 40000, the gap runs from 100001 to 40000, and
        // lastTimestamp drops to 39999 so the records that follow are stamped from the gap start.
        long seqBefore = lastTimestamp + 1;
        lastTimestamp = start - 1;
        e.setFrom(seqBefore).setTo(start);

        sendEvent(e);
    }

    /**
     * Records a batch event for events sent with the given connection.
     */
    public void flushBatch(List<JSONObject> events, HttpURLConnection connection) {
        // controlFlag decides below whether a committed batch restores the throttle state
        int flowFlag = AttributeBase.controlFlag;
        owner.threads.eventThread().checkCurrent();
        // An empty batch returns before touching the database or the throttle.
        if(events.size() == 0) {
            return;
        }
        boolean wasThrottled = throttled;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        boolean success = false;
        try {
            AttributeVisitor visitor = owner.storage.database().openVisitor();

            // The store object stays locked from applying the batch through clearing the store.
            synchronized (owner.store) {
                try {
                    visitor.apply(events);
                    // The backlog is what the visitor still holds plus what the store hasn't
                    // written; a zero lifts the throttle before the batch record is sent.
                    pendingCount = visitor.count() + owner.store.size();

                    if (pendingCount == 0) {
                        throttled = false;
                    }
                    if (canSend(1)) {
                        sendEvent(buildBatch(events, connection));
                    }

                    // A user change that the cap held back earlier is applied now, after the batch
                    // record.
                    if (!ObjectUtils.equal(pendingUserId, lastUserId)) {
                        updateUser(pendingUserId);
                    }

                    // Store records, including any added above, go to the visitor before the
                    // commit.
                    owner.store.flushTo(visitor);
                    visitor.commit();

                    success = true;
                } finally {
                    visitor.close();
                    // On failure the throttle returns to its value before the batch; either way
                    // pendingCount is taken again from the owner.
                    if (success) {
                        owner.store.clear();
                        if (flowFlag != 0) {
                            throttled = wasThrottled;
                        }
                    } else {
                        throttled = wasThrottled;
                    }
                    pendingCount = owner.pendingEventCount();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Builds a range event from the server date header and the first and last event in the batch.
     */
    private BaseBuilder<?, ?> buildBatch(List<JSONObject> events, HttpURLConnection connection) {
        owner.threads.eventThread().checkCurrent();

        // -1 marks a value that couldn't be read: a bad sequence field, or a date header that is
        // missing or won't parse.
        long start = -1;
        long stop = -1;
        try {
            start = AttributeBase.getSequence(events.get(0));
            stop = AttributeBase.getSequence(events.get(events.size() - 1));
        } catch (JSONException e) {
            Logger.warn(EventTracker.TAG, STRINGS[3], e);
        }

        long headerTime = -1;
        String dateString = connection.getHeaderField(STRINGS[5]);
        if (dateString != null) {
            try {
                headerTime = new SimpleDateFormat(STRINGS[2]).parse(dateString).getTime();
            } catch (ParseException e) {
                Logger.debug(EventTracker.TAG, STRINGS[4] + dateString, e);
                if (AttributeBase.controlFlag != 0) {
                    Logger.verbose(EventTracker.TAG, STRINGS[6]);
                }
            }

        } else {
            Logger.verbose(EventTracker.TAG, STRINGS[6]);
        }

        RangeBuilder<?> output = RangeAttribute.newBuilder();
        owner.prepareEvent(output);
        // The range record gets the header time, then the first and last sequence numbers of the
        // batch.
        return output.setStart(headerTime).setEnd(start).setStep(stop);
    }

    private void ensureHandler() {
        // Does nothing unless useHandlerThread is set; the thread and handler are created on first
        // use only.
        if (!EventTracker.useHandlerThread) {
            return;
        }
        if (handler == null) {
            EventHandlerThread thread = new EventHandlerThread(this);
            thread.start();
            handler = new Handler(thread.looper());
        }

        // The caller blocks on the latch handed to the posted CountDownTask; an interrupt ends the
        // wait and is swallowed, without setting the interrupt flag again.
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new CountDownTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            // interrupted: stop waiting
        }
    }

}
