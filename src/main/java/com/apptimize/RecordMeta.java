package com.apptimize;

/** An experiment's participation: its id (value) and enrollment range (start, end; -1 when unknown). */
final class RecordMeta {
    private final long value;
    private final long start;
    private final long end;

    RecordMeta(long value, long start, long end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }

    Object getValue() {
        return value;
    }

    long getStart() {
        return start;
    }

    long getEnd() {
        return end;
    }
}
