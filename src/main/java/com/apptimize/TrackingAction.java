package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** The tracking part of a config: each of its names is a view event (start, stop) with the payload to send. */
final class TrackingAction extends Action {
    TrackingAction(JSONObject config) {
        super(config);
    }

    List<StateEvent> getEvents() {
        List<StateEvent> events = new ArrayList<StateEvent>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            events.add(new StateEvent(name, json.opt(name)));
        }
        return events;
    }
}
