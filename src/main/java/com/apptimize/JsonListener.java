/*
 * Callbacks for receiving a JSON config and for connect and disconnect events.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonListener {
    void onConfigReceived(JSONObject json);

    void onConnected();

    void onDisconnected();
}
