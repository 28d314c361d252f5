package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/** The event log: builds the records and hands them to EventQueue (numbering) and EventBatcher (storage). */
class EventTracker {
    static final String TAG = EventTracker.class.getSimpleName();
    // whether the uploader runs its own handler thread besides the event thread
    static boolean useHandlerThread;

    /** Hears of each event as it is recorded. */
    interface Listener {
        void onEvent(JSONObject event);
    }

    /** The tracker's threads: events are numbered and stored on the event thread. */
    static final class Threads {
        private final EventHandlerThread eventThread;

        Threads(EventHandlerThread eventThread) {
            this.eventThread = eventThread;
        }

        EventHandlerThread eventThread() {
            return eventThread;
        }
    }

    final AppAgent agent;
    final StoreInitializer storage;
    final Threads threads;
    final Handler worker;
    final EventBatcher store;
    private final EventSequencer sequencer;
    private final Clock clock = new Clock();
    volatile Listener eventListener = new Listener() {
        @Override
        public void onEvent(JSONObject event) {
            Logger.verbose(TAG, event.toString());
        }
    };
    volatile String sessionId;
    private volatile Map<String, Object> attributes;

    EventTracker(AppAgent agent, StoreInitializer storage) {
        this.agent = agent;
        this.storage = storage;
        EventHandlerThread thread = new EventHandlerThread(this);
        thread.start();
        threads = new Threads(thread);
        worker = new Handler(thread.looper());
        store = EventBatcher.create(storage, agent, Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread timer = new Thread(task, TAG);
                timer.setDaemon(true);
                return timer;
            }
        }));
        sequencer = new EventQueue(this);
    }

    /** Stamps an event with the time of the call and the user's attributes. */
    void prepareEvent(BaseBuilder<?, ?> event) {
        event.setOffset(clock.wallClockMillis()).setLimit(clock.elapsedRealtimeMillis()).setAttributes(attributes);
    }

    private void queue(BaseBuilder<?, ?> event, DeliveryMode mode) {
        prepareEvent(event);
        sequencer.queueEvent(event, mode);
    }

    /** The experiments in force after new metadata, with its commit number (-1 when seeded). */
    void trackExperiments(int commit, Set<Long> ids, List<RecordMeta> records) {
        queue(FilterAttribute.newBuilder().setPageNumber(commit).setIds(ids).setItems(records), DeliveryMode.BATCH);
    }

    /** The experiments in force, again, after the user's attributes changed. */
    void update(Set<Long> ids, List<RecordMeta> records) {
        queue(SetListAttribute.newBuilder().setIds(ids).setItems(records), DeliveryMode.BATCH);
    }

    /** Views that came on screen. */
    void viewsShown(List<AttributeItem> items) {
        queue(ListAttribute.newBuilder().setItems(items), DeliveryMode.BATCH);
    }

    /** Views that left the screen. */
    void viewsHidden(List<AttributeItem> items) {
        queue(new NamedBuilder(Constants.LIST_REMOVED).setItems(items), DeliveryMode.BATCH);
    }

    /** The user took part in an experiment: stored at once. */
    void trackParticipation(RecordMeta participation) {
        queue(TimedJsonRecord.create().setTimestamp(clock.wallClockMillis()).setRecordMeta(participation), DeliveryMode.FLUSH);
    }

    /** An event or metric of the app. */
    void trackEvent(String name, ActionKey kind, Map<String, Object> properties) {
        queue(SerializedAction.createBuilder().setName(name).setConfig(kind)
                .setProperties(properties == null ? Collections.<String, Object>emptyMap() : properties), DeliveryMode.BATCH);
    }

    /** The user's attributes; the events after it carry them. */
    void trackAttributes(String name, Map<String, Object> userAttributes) {
        attributes = Collections.unmodifiableMap(new HashMap<>(userAttributes));
        queue(PropertiesAttribute.newBuilder().setKey(name).setValues(attributes), DeliveryMode.BATCH);
    }

    void setUserId(String userId) {
        sequencer.setUserId(userId);
    }

    /** Records the upload of these events, sent with this connection. */
    void recordUpload(List<JSONObject> events, HttpURLConnection connection) {
        sequencer.queueBatch(events, connection);
    }

    void stop() {
        sequencer.stop();
    }

    /** The stored events, oldest first, after the ones queued so far are stored. */
    List<JSONObject> readStoredEvents() {
        return onEventThread(new Callable<List<JSONObject>>() {
            @Override
            public List<JSONObject> call() throws Exception {
                store.flush();
                StorageReader reader = storage.database().openReader();
                try {
                    List<JSONObject> events = reader.readEvents();
                    reader.commit();
                    return events;
                } finally {
                    reader.close();
                }
            }
        });
    }

    /** Whether events wait for an upload. */
    boolean hasPendingEvents() {
        return onEventThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pendingEventCount() > 0;
            }
        });
    }

    /** The events stored and the ones waiting to be stored. */
    int pendingEventCount() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        StorageReader reader = storage.database().openReader();
        try {
            int count = reader.count();
            reader.commit();
            return count + store.size();
        } finally {
            reader.close();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /** Keeps a value for later, when events cannot be recorded now. */
    void put(String key, String value) {
        AttributeVisitor visitor = storage.database().openVisitor();
        try {
            visitor.put(key, value);
            visitor.commit();
        } finally {
            visitor.close();
        }
    }

    private <T> T onEventThread(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        if (Looper.myLooper() == worker.getLooper()) {
            task.run();
        } else {
            worker.post(task);
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
