package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/** Puts one override back on the view after the app set that property again. */
class OverrideTask implements Runnable {
    final ViewNodeImpl node;
    final ValueKey<?, ?, ?> key;

    OverrideTask(ViewNodeImpl node, ValueKey<?, ?, ?> key, View view) {
        this.node = node;
        this.key = key;
    }

    @Override
    public void run() {
        Set<ValueKey> others = new HashSet<ValueKey>(node.valueOverrides.keySet());
        others.remove(key);
        node.applyValues(others);
    }
}
