/*
 * A raw TreeSet that also holds the RefreshThread given at construction.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedSetAdapter extends TreeSet {
    final RefreshThread refreshThread;

    SortedSetAdapter(RefreshThread refreshThread) {
        this.refreshThread = refreshThread;
    }
}
