package com.apptimize;

import java.util.List;

/** A WeakKeyCache value: the view tracker and the list of descriptors of one key (either may be null). */
final class CacheEntry {
    private final ViewTracker value;
    private final List<AttributeItem> list;

    private CacheEntry(ViewTracker value, List<AttributeItem> list) {
        this.value = value;
        this.list = list;
    }

    static CacheEntry of(ViewTracker value, List<AttributeItem> list) {
        return new CacheEntry(value, list);
    }

    ViewTracker getValue() {
        return value;
    }

    List<AttributeItem> getList() {
        return list;
    }
}
