package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// A user session: the identities it applied, its data and its state ("ended" once over).
class Session {
    final List<Identity> identity;
    final JSONObject data;
    String state = "active";

    Session(List<Identity> identity, JSONObject data) {
        this.identity = identity;
        this.data = data;
    }

    synchronized void end() {
        state = "ended";
    }
}
