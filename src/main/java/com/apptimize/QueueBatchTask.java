/*
 * Task that, when run, hands a collected list of event JSON objects and an open HTTP connection to
 * EventQueue.flushBatch.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

class QueueBatchTask extends BaseTask {
    private final EventQueue uploader;
    private final List<JSONObject> events;
    private final HttpURLConnection connection;

    QueueBatchTask(EventQueue uploader, List<JSONObject> events, HttpURLConnection connection) {
        this.uploader = uploader;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        uploader.flushBatch(events, connection);
    }
}
