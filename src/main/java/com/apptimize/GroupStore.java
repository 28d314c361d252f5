package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The targeting groups (group name to member keys) that conditions test; a change re-runs targeting. */
final class GroupStore implements Options {
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    private final List<GroupStoreListener> listeners = new CopyOnWriteArrayList<GroupStoreListener>();
    private final Lifecycle loader;

    GroupStore(Lifecycle loader) {
        this.loader = loader;
    }

    void addListener(GroupStoreListener listener) {
        listeners.add(listener);
    }

    /** The lifecycle step that loads the groups that new metadata needs before it is applied. */
    Lifecycle getLoader() {
        return loader;
    }

    Options getOptions() {
        return this;
    }

    @Override
    public synchronized Map<String, Set<String>> getValues() {
        return Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
    }

    /** Sets the members of a group (null drops it). */
    void put(String group, Set<String> members) {
        synchronized (this) {
            Set<String> old = members == null ? groups.remove(group) : groups.put(group, Collections.unmodifiableSet(new HashSet<String>(members)));
            if (old == null ? members == null : old.equals(members)) {
                return;
            }
        }
        for (GroupStoreListener listener : listeners) {
            listener.onGroupsChanged();
        }
    }
}
