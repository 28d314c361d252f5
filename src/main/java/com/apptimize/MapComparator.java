package com.apptimize;

import java.util.Comparator;

/** Orders map values: numbers by value, everything else by its text. */
class MapComparator implements Comparator<Object> {
    @Override
    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
