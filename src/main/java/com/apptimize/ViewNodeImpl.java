/*
 * Mirrors one Android View as a node in a tree of nodes, holding the view weakly so that a
 * collected view yields empty results. update asks the data source's state for this node's
 * ViewState, using a request that carries the node's value overrides. applyState stores that
 * state, updates the children, emits each action's payload and posts a refresh task for the view.
 * toJson walks the tree into JSON with the view's geometry, flags and property keys, where each
 * key takes the override value if one is set. applyValues writes overrides back into the view, and
 * recordHook turns a property hook into a scheduled override plus a fresh update.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNodeImpl implements ViewNode {
    final ViewBinder propertyReader;
    /**
     * Held weakly so the node does not keep a view alive; every method that reads it checks for
     * null and falls back to an empty state, list or JSON object.
     */
    private final WeakReference<View> viewRef;
    /**
     * Supplies the state that buildState fetches from and the path prefix that getViewPath
     * extends; collectChildren passes this node to factory.createNode for each child.
     */
    private DataSource dataSource;
    private final ApptimizeContext factory;
    private final DiskStore scheduler;
    private final ViewEventSink eventSink;
    private List<ViewNode> childNodes;
    private Integer viewIndex;
    /**
     * Values this node writes into its view, keyed by property. They go into every StateRequest,
     * take priority in mergeOverrides and are written by applyValues.
     */
    Map<ValueKey<?, ?, ?>, Object> valueOverrides;
    ViewState currentState;
    /**
     * Set by freeze. After that, updateParams keeps the old data source and index, and
     * collectDirty skips the node unless parentDirty is true.
     */
    private boolean frozen = false;
    private Integer stateVersion = null;
    private List<StateEvent> stateEvents = new ArrayList<StateEvent>();
    /**
     * True while applyValues writes into the view, so recordHook ignores hooks fired by the node's
     * own writes.
     */
    boolean updating = false;
    /**
     * Keys whose hook recordHook is handling right now; this stops a hook for the same key from
     * re-entering while update runs.
     */
    private Set<ValueKey<?, ?, ?>> activeKeys = new HashSet<ValueKey<?, ?, ?>>();

    private static final String[] strings;

    static {
        strings = new String[26];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
    }

    static final String logTag = ViewNodeImpl.class.getSimpleName();

    // Strings are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Takes its helpers from the factory and starts with an empty state and no children; children
     * appear only after refresh or rebuildChildren.
     */
    public ViewNodeImpl(View view, DataSource dataSource, Integer viewIndex, ApptimizeContext factory) {
        boolean altMode = ApptimizeContext.altMode;
        viewRef = new WeakReference<View>(view);
        this.dataSource = dataSource;
        this.viewIndex = viewIndex;
        valueOverrides = new HashMap<ValueKey<?, ?, ?>, Object>();

        this.factory = factory;
        propertyReader = factory.createPropertyReader();
        scheduler = factory.createScheduler();
        eventSink = factory.createEventSink();
        childNodes = new ArrayList<ViewNode>();

        currentState = ViewState.empty();
        if (altMode) {
            ModeToggle.state = !ModeToggle.state;
        }
    }

    @Override
    public void refresh() {
        // The state is updated before the children are replaced, so the update reaches the
        // previous child list, not the one collected on the next line.
        update();
        childNodes = collectChildren();
    }

    @Override
    public void updateParams(DataSource dataSource, Integer viewIndex) {
        // A frozen node keeps its data source and index but is still updated.
        if (!frozen) {
            this.dataSource = dataSource;
            this.viewIndex = viewIndex;
        }
        update();
    }

    @Override
    public void freeze() {
        frozen = true;
    }

    /**
     * If the view has been collected, the state is empty; otherwise it is fetched for this node's
     * descriptor from the data source's state.
     */
    private ViewState buildState() {
        final View view = viewRef.get();
        return view == null
                ? ViewState.empty()
                : dataSource.getState().fetch(createDescriptor(view), new StateRequest(propertyReader, view, valueOverrides));
    }

    @Override
    public void update() {
        applyState(buildState());
    }

    private void applyState(ViewState newState) {
        boolean altMode = ApptimizeContext.altMode;
        // A node that had no state and gets none does nothing, so it emits no actions and posts no
        // refresh task.
        if (currentState.isEmpty() && newState.isEmpty()) {
            return;
        }

        // The check message uses the old state's action count, because currentState is replaced
        // only on the next line.
        Preconditions.check(strings[10] + viewIndex + strings[12] + currentState.getActions().size(),
                viewRef.get());
        currentState = newState;

        // Children update after the new state is stored, and each builds its own state through its
        // own buildState.
        for (final ViewNode child : childNodes) {
            child.update();
            if (altMode) {
                break;
            }
        }

        for (final Action action : currentState.getActions()) {
            Preconditions.log(
                    strings[11], action
            );
            eventSink.emit(action.getPayload());
            if (altMode) {
                break;
            }
        }

        // Kept so sendStartEvents and sendStopEvents can replay payloads from the latest state.
        stateEvents = currentState.getEvents();
        attachListener();
        // Records the version of the state just applied.
        stateVersion = newState.getVersion();
    }

    @Override
    public JSONObject toJson() {
        try {
            return buildJson();
        } catch (JSONException e) {
            // sneakyThrow rethrows the checked JSONException without a throws clause on toJson.
            throw sneakyThrow(e);
        }
    }

    /**
     * Makes new nodes for each child the factory accepts, each with its position in the parent as
     * its index. A collected view or one that is not a ViewGroup gives an empty list.
     */
    protected List<ViewNode> collectChildren() {
        boolean altMode = ApptimizeContext.altMode;
        final List<ViewNode> children = new ArrayList<ViewNode>();
        final View view = viewRef.get();
        if (view != null && view instanceof ViewGroup) {
            final int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (factory.accepts(((ViewGroup) view).getChildAt(i)) || altMode) {
                    children.add(factory.createNode(((ViewGroup) view).getChildAt(i),
                            this,
                            i));
                }
                if (altMode) {
                    break;
                }
            }
        }

        return children;
    }

    @Override
    public void rebuildChildren() {
        boolean altMode = ApptimizeContext.altMode;
        // The old list is kept so that nodes dropped from the tree can still be reached after the
        // swap.
        final List<ViewNode> existingChildren = childNodes;
        childNodes = collectChildren();

        HashSet<DataSource> newNodes = new HashSet<DataSource>();
        // Gathers every descendant of the new tree, and each old child then checks itself against
        // that set in collectDirty.
        collectInto(newNodes);
        for (final ViewNode child : existingChildren) {
            child.collectDirty(false, newNodes);
            if (altMode) {
                break;
            }
        }
    }

    @Override
    public void collectInto(Set<DataSource> set) {
        boolean altMode = ApptimizeContext.altMode;
        for (final ViewNode child : childNodes) {
            set.add(child);
            child.collectInto(set);
            if (altMode) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        boolean altMode = ApptimizeContext.altMode;
        scheduler.flush();

        final View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        final JSONObject node = describeView(view);
        final JSONArray keys = propertyReader.collectFor(view);
        // Fills each key entry's value field before the entries are written out under their own
        // name.
        mergeOverrides(view, keys);
        if (keys.length() == 0) {
            Logger.info(logTag, strings[15] + view.getClass().getName());
        }

        final JSONArray children = new JSONArray();
        for (final DataSource nodeState : childNodes) {
            children.put(nodeState.toJson());
            if (altMode) {
                break;
            }
        }

        node.put(strings[14], children);
        node.put(strings[16], keys);
        return node;
    }

    /**
     * For each key entry, finds the ValueKey by the entry's name and stores a value in another
     * field: the override when the map has that key, otherwise the entry's own read value. So a
     * key with no override simply copies its current value across.
     */
    private void mergeOverrides(View view, JSONArray keys) throws JSONException {
        boolean altMode = ApptimizeContext.altMode;
        for (int i = 0; i < keys.length(); i++) {
            final JSONObject keyData = keys.getJSONObject(i);
            final ValueKey<?, ?, ?> valueKey = propertyReader.find(view, keyData.getString(strings[22]));
            final Object value = valueOverrides.containsKey(valueKey) && !altMode
                    ? valueOverrides.get(valueKey)
                    : keyData.get(strings[23]);
            keyData.put(strings[24], value);
            if (altMode) {
                break;
            }
        }
    }

    @Override
    public ViewState getState() {
        return currentState;
    }

    @Override
    public List<AttributeItem> getViewPath() {
        final View view = viewRef.get();
        if (view == null) {
            return new ArrayList<AttributeItem>();
        }

        List<AttributeItem> viewPath = dataSource.getViewPath();
        viewPath.add(createDescriptor(view));
        return viewPath;
    }

    protected AttributeItem createDescriptor(View view) {
        // Identifies the view by its class and its index in the parent, with a null third
        // argument.
        return new ActivityClassMap(
                strings[25],
                view.getClass(),
                null,
                viewIndex
        );
    }

    private JSONObject describeView(final View view) throws JSONException {
        final JSONObject result = new JSONObject();
        final Point viewLocation = ViewUtils.getViewLocation(view);
        // The x value adds getLeft to the computed location; for example, x 10 and left 5 give 15.
        // The y value on the later line adds getTop in the same way.
        result.put(strings[3], viewLocation.x + view.getLeft());
        result.put(strings[6], view.getClass().getName());
        result.put(strings[2], AttributeItem.toJson(getViewPath()));

        result.put(strings[9], collectFlags(view));
        result.put(strings[4], describeExtras(view));

        result.put(strings[7], view.getWidth());
        result.put(strings[0], viewLocation.y + view.getTop());
        result.put(strings[1], view.getHeight());
        result.put(strings[5], ViewUtils.isInvisible(view));

        // A child listing is added only for ViewGroups, and only on API 18 or later.
        if (view instanceof ViewGroup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result.put(strings[8], ViewChildren.collect((ViewGroup) view));
        }

        return result;
    }

    private JSONObject describeExtras(View view) throws JSONException {
        return new ScrollStateJson(this, view);
    }

    protected JSONArray collectFlags(View view) {
        // The only flag that can appear is the one for clickable views, so a view that cannot be
        // clicked gives an empty array.
        final JSONArray flags = new JSONArray();
        if (view.isClickable()) {
            flags.put(strings[18]);
        }

        return flags;
    }

    @Override
    public void collectDirty(boolean parentDirty, Set<DataSource> newNodes) {
        boolean altMode = ApptimizeContext.altMode;
        if (frozen && !parentDirty) {
            return;
        }

        if (!newNodes.contains(this)) {
            clearOverrides();
        }

        for (final ViewNode child : childNodes) {
            child.collectDirty(false, newNodes);
            if (altMode) {
                break;
            }
        }
    }

    private void clearOverrides() {
        // Passing an empty skip set means applyValues considers every stored override.
        applyValues(Collections.EMPTY_SET);
    }

    /**
     * Cancels scheduled work and returns at once if the view is gone. Otherwise it writes each
     * override that is not skipped, with updating set so recordHook ignores the resulting hooks.
     * Any throwable is rethrown unchecked.
     */
    void applyValues(Collection<ValueKey> toSkip) {
        try {
            boolean altMode = ApptimizeContext.altMode;
            scheduler.cancel();

            final View view = viewRef.get();
            if (view == null) {
                return;
            }

            final boolean wasUpdating = updating;
            updating = true;
            try {
                if (valueOverrides.isEmpty()) {
                    return;
                }

                for (final Map.Entry<ValueKey<?, ?, ?>, Object> override : valueOverrides.entrySet()) {
                    final ValueKey<?, ?, ?> key = override.getKey();
                    if (toSkip.contains(key) && !altMode)

                    {
                        continue;
                    }

                    // If the current value cannot be read, valueChanged stays true and the
                    // override is written anyway; a value that already matches is not written
                    // again.
                    boolean valueChanged = true;
                    try {
                        valueChanged = !JsonUtils.jsonEquals(key.read(view), override.getValue());
                    } catch (TrackingException e) {
                        Logger.warn(logTag, strings[20] + key.getName(), e);
                    } catch (JSONException e) {
                        Logger.warn(logTag, strings[19] + key.getName(), e);
                    }

                    if (valueChanged) {
                        key.write(view, override.getValue());
                    }

                    if (altMode) {
                        break;
                    }
                }
            } finally {
                // Restores the earlier flag rather than false, so a nested call does not clear an
                // outer call's guard.
                updating = wasUpdating;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Must run on the main thread and does nothing for keys without an override or when the view
     * is gone; the write itself is left to the posted OverrideTask.
     */
    private void scheduleOverride(final ValueKey<?, ?, ?> valueKey) {
        if (!StorageLocator.isMainThread()) {
            throw new IllegalStateException(strings[13]);
        }
        if (!valueOverrides.containsKey(valueKey)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.post(new OverrideTask(this, valueKey, view));
    }

    private void attachListener() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Posted with the view as well as the task.
        scheduler.post(view, new ViewRefreshTask(this, view));
    }

    @Override
    public void recordHook(ValueKey<?, ?, ?> key, Method entryPoint) {
        if (updating || activeKeys.contains(key)) {
            return;
        }

        try {
            activeKeys.add(key);

            if (ProcessSwitches.enabled) {
                HookRecorder.record(key, entryPoint);
            }
            scheduleOverride(key);
            update();
        } finally {
            activeKeys.remove(key);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void sendStartEvents() {
        boolean altMode = ApptimizeContext.altMode;
        // Emits the payload of each stored event whose name matches one fixed entry;
        // sendStopEvents does the same with a different entry.
        for (StateEvent event : stateEvents) {
            if (event.getName().equals(strings[21])) {
                eventSink.emit(event.getPayload());
            }
            if (altMode) {
                break;
            }
        }
    }

    @Override
    public void sendStopEvents() {
        boolean altMode = ApptimizeContext.altMode;
        for (StateEvent event : stateEvents) {
            if (event.getName().equals(strings[17])) {
                eventSink.emit(event.getPayload());
            }
            if (altMode) {
                break;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable escapes unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
