package com.apptimize;

import java.util.Map;
import java.util.TreeMap;

/** A map with its entries in key order, compared entry by entry with another one. */
class SortableMap {
    private final TreeMap<String, Object> entries = new TreeMap<>();

    SortableMap(Map<?, Object> map) {
        for (Map.Entry<?, Object> entry : map.entrySet()) {
            entries.put(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    /** 0 if the other map holds every entry of this one with an equal value, else -1. */
    int compareTo(SortableMap other, MapComparator comparator) {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (!other.entries.containsKey(entry.getKey())
                    || comparator.compare(entry.getValue(), other.entries.get(entry.getKey())) != 0) {
                return -1;
            }
        }
        return 0;
    }
}
