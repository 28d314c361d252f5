/*
 * Keeps a ServiceClient's link to ApptimizeService in step with the state of the binding.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** Binding of a ServiceClient to ApptimizeService: registers on connect, resets on disconnect. */
class ConnectionCallbacks implements ServiceConnection {
    final ServiceClient client;

    ConnectionCallbacks(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Wraps the service's binder, so the client can send Messages to the service.
        client.serviceMessenger = new Messenger(binder);
        client.register();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.reset();
        client.onDisconnected();
    }
}
