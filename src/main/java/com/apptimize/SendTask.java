package com.apptimize;

import android.os.Message;

/** Sends one message of a ServiceClient to the service, on the client's serial executor. */
class SendTask extends BaseTask {
    final ServiceClient client;
    final Message message;

    SendTask(ServiceClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.sendMessage(message);
    }
}
