package com.apptimize;

import org.json.JSONObject;

/** Receives the dashboard messages that concern the app's screen (set on ChangeListener by the visual tracker). */
interface ChangeDelegate {
    void onReady();

    void handleCommand(JSONObject message);

    void handlePreview(JSONObject message);

    void handleQuery(JSONObject message);

    void handleSelection(JSONObject message);

    void applyState(JSONObject message);

    void handleUpdate(JSONObject message);
}
