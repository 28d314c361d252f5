package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A synchronized cache whose keys may be held weakly
 */
public class WeakKeyCache<K> {

    private final Map<K, CacheEntry> cache;

   /**
    * @param useWeakHashMap whether or not a WeakHashMap is used
    */
    public WeakKeyCache(boolean useWeakHashMap) {
        if (useWeakHashMap) {
            this.cache = new WeakHashMap<K, CacheEntry>();
        } else {
            this.cache = new HashMap<K, CacheEntry>();
        }
    }

    /**
     * Gets value for a given key
     * @param key key into the map
     * @return value for this key
     */
    public synchronized ViewTracker get(K key) {
        CacheEntry entry = cache.get(key);
        if (entry != null) {
            return entry.getValue();
        } else {
            return null;
        }
    }

    /**
     * Puts a value in the cache
     * @param key key which will index this entry in the cache
     * @param value value to be associated with this key
     */
    public synchronized void put(K key, ViewTracker value) {
        cache.put(key, CacheEntry.of(value, getList(key)));
    }

    /**
     * Get a list value for the given key
     * @param key key into the cache
     * @return list value stored in cache at key
     */
    public synchronized List<AttributeItem> getList(K key) {
        CacheEntry entry = cache.get(key);
        if (entry != null) {
            return entry.getList();
        } else {
            return null;
        }
    }

    /**
     * Puts a list value in the cache
     * @param key key from which to get this value
     * @param value list value to be cached
     */
    public synchronized void putList(K key, List<AttributeItem> value) {
        cache.put(key, CacheEntry.of(get(key), value));
    }

    /**
     * Keeps the key in the cache (with no value yet) so that it is listed by keys()
     * @param key key to track
     */
    public synchronized void track(K key) {
        if (!cache.containsKey(key)) {
            cache.put(key, CacheEntry.of(null, null));
        }
    }

    /**
     * Removes an entry from the cache
     * @param key key to delete from the cache
     */
    public synchronized void remove(K key) {
        cache.remove(key);
    }


    /**
     * Get all non-null values from the cache
     * @return A Collection of cached values where each value is non-null
     */
    public synchronized Collection<ViewTracker> getAllValues() {
        final boolean DEBUG_FLAG = ViewUtils.debugEnabled;
        Collection<ViewTracker> result = new ArrayList<ViewTracker>();
        Iterator<CacheEntry> it = cache.values().iterator();
        while (it.hasNext()) {
            CacheEntry entry = it.next();
            if (entry.getValue() != null) {
                result.add(entry.getValue());
            }
            if (DEBUG_FLAG) {
                boolean FLIP_FLAG = BaseTask.enabled;
                BaseTask.enabled = !FLIP_FLAG;
                break;
            }
        }
        return result;
    }

    /**
     * @return Keyset from the underlying cache map
     */
    public synchronized Set<K> keys() {
        return cache.keySet();
    }
}
