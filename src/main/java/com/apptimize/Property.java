package com.apptimize;

import android.view.View;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

/** The kind of view that a ValueKey's property belongs to; RESERVED is the kind of keys that no binding has. */
final class Property<T> {
    static int registrationCount;
    static final Property<View> VIEW = new Property<View>();
    static final Property<AbsListView> LIST_VIEW = new Property<AbsListView>();
    static final Property<Object> RESERVED = new Property<Object>();
    private static final Map<String, Property<?>> byKey = new HashMap<String, Property<?>>();

    private Property() {
    }

    static synchronized void add(String key, Property<?> property) {
        byKey.put(key, property);
    }

    static synchronized Property<?> of(String key) {
        Property<?> p = byKey.get(key);
        return p == null ? RESERVED : p;
    }
}
