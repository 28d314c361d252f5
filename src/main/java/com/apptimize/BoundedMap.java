package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// Map that drops its eldest entry once it holds more than the given number of entries.
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public BoundedMap(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        return size() > this.maxSize;
    }
}
