package com.apptimize;

import java.util.HashMap;

/** The one attribute that DataStore.setAttribute sets (a null value removes it). */
final class SingleEntryMap extends HashMap<String, Object> {
    SingleEntryMap(DataStore owner, String key, Object value) {
        super(1);
        put(key, value);
    }
}
