package com.apptimize;

/** A view event (start or stop, by name) of a node's state, with the payload sent to the event sink. */
final class StateEvent {
    private final String name;
    private final Object payload;

    StateEvent(String name, Object payload) {
        this.name = name;
        this.payload = payload;
    }

    String getName() {
        return name;
    }

    Object getPayload() {
        return payload;
    }
}
