/*
 * Handler bound to a given Looper that runs each incoming message through a MessageDispatchTask,
 * on that Looper's thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives the service's replies to a ServiceClient. */
class IncomingHandler extends Handler {
    final ServiceClient client;

    IncomingHandler(ServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        // Run inline rather than posted, so dispatch finishes within this message's handling.
        new MessageDispatchTask(this, msg).run();
    }

    void handleDefault(Message msg) {
        // Logs the message code, then falls back to Handler's own handling.
        Logger.warn(ServiceClient.TAG, String.valueOf(msg.what));
        super.handleMessage(msg);
    }
}
