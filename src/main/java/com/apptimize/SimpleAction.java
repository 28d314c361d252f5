package com.apptimize;

import org.json.JSONObject;

/** A config entry that is only reported (emitted to the event sink) when its view shows. */
final class SimpleAction extends Action {
    SimpleAction(JSONObject json) {
        super(json);
    }
}
