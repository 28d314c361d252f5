package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives, in the service's process, the messages of the ServiceClients of all processes. */
class SecondaryMessageHandler extends Handler {
    final ClientManager owner;

    SecondaryMessageHandler(ClientManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new SecondaryMessageDispatchTask(this, msg).run();
    }

    void handleDefault(Message msg) {
        Logger.warn(ServiceClient.TAG, String.valueOf(msg.what));
        super.handleMessage(msg);
    }
}
