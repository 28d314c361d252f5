/*
 * Holds what reaches one node of the view tree. Each pending entry is a config's path of
 * descriptors, together with how many steps have matched so far and that config's actions; the
 * ending actions are those whose path finished at this node. of() builds the root state from a
 * flat config list. fetch() moves one level down for a child's descriptor: it advances or drops
 * each pending entry and gathers the actions that complete there, optionally filling a
 * StateRequest's overrides. The version is carried unchanged to every derived state.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The overrides that reach one view node: configs still being matched below it, and actions ending at it. */
final class ViewState {
    /**
     * A shared instance returned by empty() and by fetch when nothing reaches a child; this class
     * never changes its lists.
     */
    private static final ViewState EMPTY = new ViewState(new ArrayList<Object[]>(), new ArrayList<Action>(), null);
    /** {JSONArray path, Integer matched depth, List<Action> actions}. */
    private final List<Object[]> pending;
    private final List<Action> actions;
    private final Integer version;

    private ViewState(List<Object[]> pending, List<Action> actions, Integer version) {
        this.pending = pending;
        this.actions = actions;
        this.version = version;
    }

    static ViewState empty() {
        return EMPTY;
    }

    /** The state at the top of the trackers: each config's actions under the path of the condition that leads it. */
    static ViewState of(List<Action> configs, Integer version) {
        List<Object[]> pending = new ArrayList<Object[]>();
        List<Action> current = null;
        for (Action action : configs) {
            if (action instanceof ConditionAction) {
                current = new ArrayList<Action>();
                pending.add(new Object[] {((ConditionAction) action).getPath(), 0, current});
            } else if (current != null) {
                current.add(action);
            }
        }
        // At the root every entry starts at depth 0 and no actions have ended yet.
        return new ViewState(pending, Collections.<Action>emptyList(), version);
    }

    boolean isEmpty() {
        return pending.isEmpty() && actions.isEmpty();
    }

    Collection<Action> getActions() {
        return actions;
    }

    List<StateEvent> getEvents() {
        List<StateEvent> events = new ArrayList<StateEvent>();
        for (Action action : actions) {
            if (action instanceof TrackingAction) {
                events.addAll(((TrackingAction) action).getEvents());
            }
        }
        return events;
    }

    Integer getVersion() {
        return version;
    }

    /** The state of the child that the descriptor describes; fills the request's overrides with the values that end at it. */
    @SuppressWarnings("unchecked")
    ViewState fetch(AttributeItem item, StateRequest request) {
        List<Object[]> next = new ArrayList<Object[]>();
        List<Action> applied = new ArrayList<Action>();
        if (request != null) {
            // The overrides are cleared even when nothing matches, so afterwards they hold only
            // values that end at this child.
            request.overrides.clear();
        }
        for (Object[] entry : pending) {
            JSONArray path = (JSONArray) entry[0];
            int depth = (Integer) entry[1];
            // An entry whose descriptor at the current depth does not match the child is dropped
            // from the child's state.
            if (depth >= path.length() || !matches(path.optJSONObject(depth), item)) {
                continue;
            }
            List<Action> configActions = (List<Action>) entry[2];
            // With a path of 3 descriptors, a match at depth 0 or 1 carries the entry down one
            // level; a match at depth 2 ends it here.
            if (depth + 1 < path.length()) {
                next.add(new Object[] {path, depth + 1, configActions});
                continue;
            }
            applied.addAll(configActions);
            for (Action action : configActions) {
                // Only DataResponse actions whose handler name the binder resolves for this view
                // add an override, with the value under ValueKey.VALUE. A later action for the
                // same key replaces the earlier value.
                if (request != null && action instanceof DataResponse) {
                    ValueKey<?, ?, ?> key = request.binder.find(request.view, ((DataResponse) action).getHandlerName());
                    if (key != null) {
                        request.overrides.put(key, action.json.opt(ValueKey.VALUE));
                    }
                }
            }
        }
        // EMPTY is returned when no entry continues and no action ends here; otherwise the new
        // state keeps the same version.
        return next.isEmpty() && applied.isEmpty() ? EMPTY : new ViewState(next, applied, version);
    }

    private static boolean matches(JSONObject descriptor, AttributeItem item) {
        // A match needs the same number of attributes, with each descriptor value equal to the
        // item's when both are turned into strings. So a number 3 and the text "3" match, and a
        // missing item attribute compares as "null".
        if (descriptor == null || descriptor.length() != item.size()) {
            return false;
        }
        for (Iterator<String> it = descriptor.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!String.valueOf(descriptor.opt(key)).equals(String.valueOf(item.get(key)))) {
                return false;
            }
        }
        return true;
    }
}
