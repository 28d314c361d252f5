package com.apptimize;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The encoded bytes of the images ImageCache fetched, least recently used dropped first above MAX_BYTES. */
class MemoryCache {
    static final long MAX_BYTES = 8L * 1024 * 1024;
    private final Map<URI, byte[]> entries = new LinkedHashMap<URI, byte[]>(16, 0.75f, true);
    private long size;

    MemoryCache(ImageCache cache, AccessTag tag) {
    }

    synchronized void put(URI uri, byte[] data) {
        remove(uri);
        entries.put(uri, data);
        size += data.length;
    }

    synchronized byte[] get(URI uri) {
        return entries.get(uri);
    }

    synchronized void remove(URI uri) {
        byte[] old = entries.remove(uri);
        if (old != null) {
            size -= old.length;
        }
    }

    /** Drops the least recently used entries while above the limit. */
    synchronized void testCacheSize() {
        Iterator<Map.Entry<URI, byte[]>> it = entries.entrySet().iterator();
        while (size > MAX_BYTES && it.hasNext()) {
            size -= it.next().getValue().length;
            it.remove();
        }
    }
}
