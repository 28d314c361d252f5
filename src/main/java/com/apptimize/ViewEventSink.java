package com.apptimize;

import org.json.JSONObject;

/** Where the view nodes send the payloads of the actions and view events (start, stop) of their state: the dashboard link. */
class ViewEventSink {
    final ActivityViewTracker tracker;

    ViewEventSink(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    void emit(Object payload) {
        Listener link = tracker.eventTracker;
        if (link != null && payload instanceof JSONObject) {
            link.sendMessage((JSONObject) payload);
        }
    }
}
