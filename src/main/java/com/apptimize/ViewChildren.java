/*
 * Collects the indexes of a group's children whose visibility is VISIBLE, in child order.
 * INVISIBLE and GONE children are skipped, but their positions still count: visible, gone, visible
 * gives [0, 2].
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/** The indexes of a group's visible children. */
final class ViewChildren {
    static JSONArray collect(ViewGroup group) {
        JSONArray order = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                order.put(i);
            }
        }
        return order;
    }
}
