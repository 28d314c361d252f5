package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The id of this SDK client (one per process run), and small null-safe helpers that its callers share. */
final class ClientIdProvider {
    private static final String ID = UUID.randomUUID().toString();

    private ClientIdProvider() {
    }

    static String getClientId() {
        return ID;
    }

    static String getId() {
        return ID;
    }

    static String currentId() {
        return ID;
    }

    /** The entries of map whose values are of the given type, typed as such. */
    static <K, V> Map<K, V> filterValues(Map<K, ?> map, Class<V> type) {
        Map<K, V> result = new HashMap<K, V>();
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
