package com.apptimize;

/** A service state step that runs on the service's executor and can arm the service's timeout. */
interface EventListener extends Runnable {
    void scheduleTimeout();
}
