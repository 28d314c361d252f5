package com.apptimize;

/** Delivers an ActivityListener's events with the app's class loader. */
class EventSink {
    private final ClassLoader appLoader;

    EventSink(ClassLoader appLoader) {
        this.appLoader = appLoader;
    }

    void dispatch(Event event) {
        event.deliver(appLoader);
    }
}
