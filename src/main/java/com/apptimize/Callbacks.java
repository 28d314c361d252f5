/*
 * Holds an unmodifiable list of callbacks from which null entries were dropped.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A fixed list of callbacks, skipping the null ones.
final class Callbacks<T> {
    final List<T> items;

    private Callbacks(List<T> items) {
        this.items = items;
    }

    static <T> Callbacks<T> of(List<T> items) {
        // Copying before wrapping means later changes to the caller's list do not reach the
        // callbacks.
        List<T> copy = new ArrayList<>();
        for (T item : items) {
            if (item != null) {
                copy.add(item);
            }
        }
        return new Callbacks<>(Collections.unmodifiableList(copy));
    }
}
