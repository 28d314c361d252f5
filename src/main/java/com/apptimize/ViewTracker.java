package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The tracked view tree of one activity, fragment or shown object: the parent (DataSource) of its root view's node. */
final class ViewTracker implements DataSource {
    static final String ACTIVITY = "activity";
    static final String FRAGMENT = "fragment";
    static final String OBJECT = "object";

    private final ApptimizeContext context;
    private final List<AttributeItem> path = new ArrayList<AttributeItem>();
    private final WeakReference<View> root;
    private ViewNode node;
    private int attachId;

    private ViewTracker(ApptimizeContext context, View root) {
        this.context = context;
        this.root = new WeakReference<View>(root);
    }

    static ViewTracker create(Activity activity, IdGenerator ids, ApptimizeContext context) {
        ViewTracker tracker = new ViewTracker(context, ViewUtils.getRootView(activity));
        tracker.path.add(new ActivityClassMap(ACTIVITY, activity.getClass(), null, null));
        return tracker;
    }

    static ViewTracker create(FragmentKey fragment, Activity activity, View view, IdGenerator ids, ApptimizeContext context) {
        ViewTracker tracker = new ViewTracker(context, view);
        tracker.path.add(new ActivityClassMap(FRAGMENT, fragment.getSource().getClass(), activity.getClass(), null));
        return tracker;
    }

    static ViewTracker create(Object object, View view, Integer position, IdGenerator ids, ApptimizeContext context) {
        ViewTracker tracker = new ViewTracker(context, view);
        tracker.path.add(new ActivityClassMap(OBJECT, object.getClass(), null, position));
        return tracker;
    }

    @Override
    public ViewState getState() {
        ViewState state = context.getRootState();
        for (AttributeItem item : path) {
            state = state.fetch(item, null);
        }
        return state;
    }

    @Override
    public List<AttributeItem> getViewPath() {
        return new ArrayList<AttributeItem>(path);
    }

    private ViewNode getNode() {
        View view = root.get();
        if (node == null && view != null) {
            node = context.createNode(view, this, 0);
        }
        return node;
    }

    @Override
    public JSONObject toJson() {
        ViewNode n = getNode();
        return n == null ? new JSONObject() : n.toJson();
    }

    /** A new attach (the view is on screen again): rebuilds the tree, applies the state, sends the start events. */
    void attach(IdGenerator generator) {
        attachId = generator.nextId();
        node = null;
        if (getNode() != null) {
            node.sendStartEvents();
        }
    }

    /** The state changed: re-applies it through the tree; when restart, ends the old view events and (if attached) starts the new ones. */
    void refresh(boolean restart) {
        ViewNode n = getNode();
        if (n == null) {
            return;
        }
        if (restart) {
            n.sendStopEvents();
        }
        n.refresh();
        if (restart && attachId != 0) {
            n.sendStartEvents();
        }
    }

    /** The view went: ends its view events. */
    void stop() {
        if (node != null) {
            node.sendStopEvents();
        }
    }
}
