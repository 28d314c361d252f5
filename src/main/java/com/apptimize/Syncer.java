/*
 * Schedules uploads of a DataStore's pending results on one daemon thread and posts them over
 * HTTP. Both scheduleNext and syncNow go through schedule, which keeps at most one pending run;
 * that run clears the slot under the Syncer's lock before calling uploadPending. Method a builds
 * one JSON body and tries each URL in turn, queuing a retry when none accepts it. Nothing is
 * scheduled before setDataStore gives a store, or after stop.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/** Uploads DataStore's results: {@link #scheduleNext} after the sync interval, {@link #syncNow} now; a failure retries later. */
final class Syncer {
    private static final String TAG = Syncer.class.getSimpleName();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(Scheduler.daemon(Syncer.class));
    private final long intervalMs;
    private DataStore dataStore;
    private ScheduledFuture<?> pending;
    private boolean stopped;

    Syncer(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    synchronized void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    void scheduleNext() {
        schedule(intervalMs);
    }

    void syncNow() {
        schedule(0);
    }

    /**
     * The flag keeps later schedule calls away from the shut-down executor, which would reject
     * them with an exception.
     */
    synchronized void stop() {
        stopped = true;
        executor.shutdownNow();
    }

    private synchronized void schedule(long delayMs) {
        if (stopped || dataStore == null) {
            return;
        }
        // With a run already waiting, a delayed request is dropped; an immediate one replaces it
        // only if the waiting run can still be cancelled, so a run that has started is never
        // doubled.
        if (pending != null) {
            if (delayMs > 0 || !pending.cancel(false)) {
                return;
            }
        }
        pending = executor.schedule(new Runnable() {
            @Override
            public void run() {
                DataStore target;
                synchronized (Syncer.this) {
                    // Clearing pending before the upload lets schedule calls made while it runs
                    // queue a new run instead of being dropped.
                    pending = null;
                    target = dataStore;
                }
                target.uploadPending();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Posts the results to the first upload URL that takes them; null when none did (then it retries later). */
    HttpURLConnection a(List urls, ExperimentSpec spec, Config metrics, Map attributes, Map userAttributes,
                        long revision, List events, ExperimentSnapshot snapshot) {
        byte[] body;
        try {
            // The body is a six-element array in fixed order: metrics, attributes, user
            // attributes, revision, events, enrolled ids (empty without a snapshot).
            body = new JSONArray().put(metrics.toJson()).put(JsonUtils.toJsonObject(attributes))
                    .put(JsonUtils.toJsonObject(userAttributes)).put(revision).put(new JSONArray(events))
                    .put(new JSONArray(snapshot == null ? java.util.Collections.emptySet() : snapshot.getEnrolledIds()))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Logger.error(TAG, String.valueOf(spec), e);
            return null;
        }
        for (Object url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(url)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                // Any 2xx status counts as accepted, and the connection is returned to the caller
                // still open.
                if (connection.getResponseCode() / 100 == 2) {
                    return connection;
                }
                Logger.warn(TAG, url + " " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Logger.warn(TAG, String.valueOf(url), e);
            }
        }
        // Every URL failed, or the list was empty, so a delayed retry is queued.
        scheduleNext();
        return null;
    }
}
