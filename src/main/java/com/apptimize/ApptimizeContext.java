package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/** Builds and finds the view nodes of the visual tracker, holds the state at their top, and routes the hooks to them. */
class ApptimizeContext implements BindingContext {
    static boolean altMode;
    static boolean controlFlag;

    private final ViewBinder binder;
    private final DiskStore diskStore;
    private final ViewEventSink eventSink;
    private final Map<View, ViewNode> nodes = new WeakHashMap<View, ViewNode>();
    private final ObjectListeners objectListeners = new ObjectListeners();
    private volatile ViewState rootState = ViewState.empty();

    ApptimizeContext(ClassLoader classLoader, ViewBinder binder, DiskStore diskStore, ViewEventSink eventSink, AppAgent agent) {
        this.binder = binder;
        this.diskStore = diskStore;
        this.eventSink = eventSink;
        if (ApptimizeHooks.isActive()) {
            new ViewGroupHooks(this);
        }
    }

    ViewBinder createPropertyReader() {
        return binder;
    }

    DiskStore createScheduler() {
        return diskStore.createChild();
    }

    DiskStore getDiskStore() {
        return diskStore;
    }

    ViewEventSink createEventSink() {
        return eventSink;
    }

    ObjectListeners getObjectListeners() {
        return objectListeners;
    }

    ViewState getRootState() {
        return rootState;
    }

    void setRootState(ViewState state) {
        rootState = state;
    }

    /** Views that get a node: all but the placeholders that are not inflated yet. */
    boolean accepts(View view) {
        return view != null && !(view instanceof ViewStub);
    }

    /** A node for the view, with its state applied and its subtree built. */
    ViewNode createNode(View view, DataSource parent, int index) {
        ViewNode node = new ViewNodeImpl(view, parent, index, this);
        synchronized (nodes) {
            nodes.put(view, node);
        }
        node.refresh();
        return node;
    }

    private ViewNode nodeOf(Object view) {
        synchronized (nodes) {
            return nodes.get(view);
        }
    }

    /** The app set a bound property of a view: its node puts the override back. */
    @Override
    public void onPropertySet(Object target, ValueKey<?, ?, ?> key, Method entryPoint) {
        ViewNode node = nodeOf(target);
        if (node != null) {
            node.recordHook(key, entryPoint);
        }
    }

    /** A child was added to or removed from the group: its node follows. */
    void onChildrenChanged(ViewGroup group) {
        ViewNode node = nodeOf(group);
        if (node != null) {
            node.rebuildChildren();
        }
    }
}
