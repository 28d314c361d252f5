package com.apptimize;

import java.util.Comparator;

/** Orders threads by name, then by id, for stable stack dumps. */
class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread first, Thread second) {
        int byName = String.valueOf(first.getName()).compareTo(String.valueOf(second.getName()));
        return byName != 0 ? byName : Long.compare(first.getId(), second.getId());
    }
}
