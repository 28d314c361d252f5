package com.apptimize;

import android.view.View;

import java.util.Map;

/** What a node asks of its parent's state: its view, the bindings to find properties with, and its overrides to fill. */
final class StateRequest {
    final ViewBinder binder;
    final View view;
    final Map<ValueKey<?, ?, ?>, Object> overrides;

    StateRequest(ViewBinder binder, View view, Map<ValueKey<?, ?, ?>, Object> overrides) {
        this.binder = binder;
        this.view = view;
        this.overrides = overrides;
    }
}
