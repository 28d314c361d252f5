/*
 * Static helper: two nulls count as equal, and a null never equals a value.
 */
package com.apptimize;

final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Null-safe equality. */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
