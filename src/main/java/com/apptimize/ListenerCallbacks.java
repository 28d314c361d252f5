package com.apptimize;

/** The Listener whose activity handler (ActivityCallback) this is. */
class ListenerCallbacks {
    final Listener outer;

    ListenerCallbacks(Listener outer) {
        this.outer = outer;
    }
}
