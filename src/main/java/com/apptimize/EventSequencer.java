package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/** Numbers the events and records the uploads; calls return at once, the work runs on the event thread. */
interface EventSequencer {
    void stop();

    boolean isStopped();

    /** Holds the event thread until {@link #endFlush()}, at most a second. */
    void beginFlush();

    void endFlush();

    void setUserId(String userId);

    void queueEvent(BaseBuilder<?, ?> event, DeliveryMode mode);

    void queueBatch(List<JSONObject> events, HttpURLConnection connection);
}
