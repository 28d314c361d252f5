package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A bounded FIFO of messages waiting to be sent; when full, the oldest is dropped. */
final class MessageBuffer<T> {
    private final ArrayDeque<T> items = new ArrayDeque<>();
    private final int capacity;

    MessageBuffer(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    /** Removes and returns all items, oldest first. */
    synchronized Iterable<T> drain() {
        List<T> out = new ArrayList<>(items);
        items.clear();
        return out;
    }
}
