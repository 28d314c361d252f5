package com.apptimize;

import android.view.View;
import java.util.Collections;

/** After a new state is applied to a node (and its view laid out), writes the state's overrides to the view. */
class ViewRefreshTask implements Runnable {
    final ViewNodeImpl node;

    ViewRefreshTask(ViewNodeImpl node, View view) {
        this.node = node;
    }

    @Override
    public void run() {
        node.applyValues(Collections.<ValueKey>emptySet());
    }
}
