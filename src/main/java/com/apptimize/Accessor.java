package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The device and app properties that conditions read by name; versionKeys name those holding versions. */
class Accessor {
    private final Map<String, Object> properties;
    private final Set<String> versionKeys;

    Accessor(Map<String, Object> properties, Set<String> versionKeys) {
        this.properties = new HashMap<>(properties);
        this.versionKeys = versionKeys;
    }

    Object get(String key) {
        return properties.get(key);
    }

    /** Whether the key names a known property. */
    boolean accepts(String key) {
        return key != null && properties.containsKey(key);
    }

    /** Whether the key names a property whose value is a version. */
    boolean containsKey(String key) {
        return versionKeys.contains(key);
    }

    /** All properties. */
    Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
