package com.apptimize;

// A state holder that other processes mirror: its checksum and the app's lifecycle.
interface EventLifecycle {
    long getChecksum();

    void onResume();

    void onPause();

    void onStop();
}
