/*
 * Holds the refresh thread's id and the main thread's id in ascending order; if the two ids are
 * equal, they collapse to one entry.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedIdSet extends TreeSet<Long> {
    final RefreshThread refresher;

    SortedIdSet(RefreshThread refresher) {
        this.refresher = refresher;
        this.add(refresher.getId());
        this.add(MainThread.currentId());
    }
}
