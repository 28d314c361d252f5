package com.apptimize;

/** Told by the service whether the SDK is enabled in the app's main process. */
interface ClientListener {
    void onEnabled();

    void onDisabled();
}
