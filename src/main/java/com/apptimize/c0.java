package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// Map that drops its eldest entry once it holds more than the given number of entries.
public class c0<K, V> extends LinkedHashMap<K, V> {
    private final int a;

    public c0(int maxSize) {
        super(maxSize);
        this.a = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        return size() > this.a;
    }
}
