package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Numbers the attaches and config loads of the visual tracker, so that a late result of an older one is dropped. */
final class IdGenerator {
    private final AtomicInteger last = new AtomicInteger();

    static IdGenerator create() {
        return new IdGenerator();
    }

    int nextId() {
        return last.incrementAndGet();
    }

    boolean isLast(int id) {
        return last.get() == id;
    }
}
