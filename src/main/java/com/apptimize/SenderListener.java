package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** ServiceBase's callback into its ChangeListener: the token claims of the connection and the messages that arrive. */
final class SenderListener {
    final ChangeListener outer;

    SenderListener(ChangeListener outer) {
        this.outer = outer;
    }

    /** Issuer = app key, subject = client id, sid = session key. */
    JSONObject claims() throws JSONException {
        return new JSONObject().put("iss", outer.appKey).put("sub", outer.clientId).put("sid", outer.sessionKey);
    }

    void onMessage(JSONObject message, AppAgent agent) {
        outer.handleMessage(message, agent);
    }
}
