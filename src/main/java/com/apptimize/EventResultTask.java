package com.apptimize;

import java.util.Arrays;

/** Report (posted with ErrorType.MISMATCH) of a bridged call whose checksum here differs from the service's. */
class EventResultTask {
    final String store;
    final String event;
    final Object[] args;
    final long expected;
    final long actual;

    EventResultTask(ServiceClient client, String store, String event, Object[] args, long expected, long actual) {
        this.store = store;
        this.event = event;
        this.args = args;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public String toString() {
        return store + '.' + event + Arrays.toString(args) + ' ' + expected + ' ' + actual;
    }
}
