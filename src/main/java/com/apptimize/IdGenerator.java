package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Numbers the attaches and preview loads of the visual tracker (a late result of an older load is dropped). */
final class IdGenerator {
    private final AtomicInteger last = new AtomicInteger();

    static IdGenerator create() {
        return new IdGenerator();
    }

    int nextId() {
        return last.incrementAndGet();
    }
}
