/*
 * Keeps targeting attributes as one map per AttributeScope and persists them through
 * VariableStore. The constructor registers a callback whose setValue loads the saved JSON and
 * whose serializer writes allByScope. Every mutation that changes something calls saveSoon. Reads
 * return copies, and the merge methods combine the scopes of one AttributeKind, laying the app's
 * user attributes over the device's for targeting. All access is synchronized on the instance.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The attributes that targeting reads, per scope, saved through VariableStore. */
final class AttributeStore {
    /**
     * An EnumMap iterates in AttributeScope declaration order (a, c, d, e, g, h, j, k), which is
     * the override order the merge methods rely on.
     */
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<AttributeScope, Map<String, Object>>(AttributeScope.class);
    private final VariableStore storage;

    AttributeStore(VariableStore storage) {
        this.storage = storage;
        storage.register(VariableStore.jsonObjectStore, new ValueCallback<JSONObject>() {
            @Override
            public String getKey() {
                return AttributeStore.class.getName();
            }

            @Override
            public void setValue(JSONObject value) {
                load(value);
            }

            @Override
            public boolean shouldRemove() {
                return false;
            }

            @Override
            public Object getValueToSerialize() throws JSONException {
                return JsonUtils.toJsonObject(allByScope());
            }
        });
    }

    private synchronized void load(JSONObject saved) {
        if (saved == null) {
            return;
        }
        // Each saved key must be a scope name; an unknown name or a non-object value is logged and
        // skipped, and scopes absent from the saved JSON keep what they already hold.
        for (Iterator<String> names = saved.keys(); names.hasNext(); ) {
            String name = names.next();
            try {
                scopes.put(AttributeScope.valueOf(name), new HashMap<String, Object>(JsonUtils.toStringMap(saved.getJSONObject(name))));
            } catch (IllegalArgumentException | JSONException e) {
                Logger.warn(DataStore.TAG, name, e);
            }
        }
    }

    /** Sets the attributes of a scope (a null value removes one); true if any changed. */
    synchronized boolean setAttributes(AttributeScope scope, Map<String, Object> values) {
        Map<String, Object> current = scopes.get(scope);
        if (current == null) {
            // The scope's map is created even when values is empty, so an empty scope still
            // appears in allByScope and in the saved JSON.
            current = new HashMap<String, Object>();
            scopes.put(scope, current);
        }
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object old = entry.getValue() == null ? current.remove(entry.getKey()) : current.put(entry.getKey(), entry.getValue());
            // A change is counted only when the stored value differs: removing an absent key (old
            // null, new null) or putting an equal value is not a change, while putting "fr" over
            // "en" is.
            changed |= old == null ? entry.getValue() != null : !old.equals(entry.getValue());
        }
        if (changed) {
            storage.saveSoon();
        }
        return changed;
    }

    synchronized Object getAttribute(AttributeScope scope, String key) {
        Map<String, Object> current = scopes.get(scope);
        return current == null ? null : current.get(key);
    }

    /** Removes all attributes of a scope. */
    synchronized void removeAttributes(AttributeScope scope) {
        if (scopes.remove(scope) != null) {
            storage.saveSoon();
        }
    }

    synchronized Map<String, Object> getAttributes(AttributeScope scope) {
        Map<String, Object> current = scopes.get(scope);
        return current == null ? new HashMap<String, Object>() : new HashMap<String, Object>(current);
    }

    /** The attributes of all scopes of a kind, later scopes overriding earlier ones. */
    synchronized Map<String, Object> mergedAttributes(AttributeKind kind) {
        Map<String, Object> merged = new HashMap<String, Object>();
        for (Map.Entry<AttributeScope, Map<String, Object>> entry : scopes.entrySet()) {
            if (entry.getKey().kind == kind) {
                // putAll in iteration order lets later scopes win, so for USER a key set in both a
                // and k takes k's value, and in targetingAttributes a user "fr" beats a device
                // "en".
                merged.putAll(entry.getValue());
            }
        }
        return merged;
    }

    /** All attributes by scope name. */
    synchronized Map<String, Object> allByScope() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (Map.Entry<AttributeScope, Map<String, Object>> entry : scopes.entrySet()) {
            // Inner maps are copied so the serializer works on a snapshot that later setAttributes
            // calls cannot alter.
            all.put(entry.getKey().name(), new HashMap<String, Object>(entry.getValue()));
        }
        return all;
    }

    /** The user's attributes as targeting sees them: the app's, over the device's. */
    synchronized Map<String, Object> targetingAttributes() {
        Map<String, Object> merged = mergedAttributes(AttributeKind.DEVICE);
        merged.putAll(mergedAttributes(AttributeKind.USER));
        return merged;
    }

    /** The SDK's own stored attributes. */
    synchronized Map<String, Object> storedAttributes() {
        return mergedAttributes(AttributeKind.STORED);
    }
}
