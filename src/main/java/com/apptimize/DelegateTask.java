package com.apptimize;

import org.json.JSONObject;

/** Runs a dashboard message of the Listener on the main thread. */
class DelegateTask extends BaseTask {
    final Listener listener;
    final int what;
    final JSONObject message;

    DelegateTask(Listener listener, int what, JSONObject message) {
        this.listener = listener;
        this.what = what;
        this.message = message;
    }

    @Override
    public void run() {
        listener.onMessage(what, message);
    }
}
