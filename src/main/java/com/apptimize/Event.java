package com.apptimize;

/** An event that an ActivityListener hands to the app side (through the app's class loader). */
interface Event {
    void deliver(ClassLoader appLoader);
}
