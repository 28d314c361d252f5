package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the active and pending values for each variant id.
 */
public class LongValueStore {

    private Map<Long, Long> activeValues = Collections.emptyMap();

    private Map<Long, Long> pendingValues = new HashMap<>();

    LongValueStore() {
    }

    private LongValueStore(Map<Long, Long> activeValues, Map<Long, Long> pendingValues) {
        this.activeValues = Collections.unmodifiableMap(new HashMap<>(activeValues));
        this.pendingValues = new HashMap<>(pendingValues);
    }

    static LongValueStore fromJson(JSONObject json) throws JSONException {
        final Map<Long, Long> outgoing = parseLongMap(strings[0], json);
        final Map<Long, Long> incoming = parseLongMap(strings[1], json);
        return new LongValueStore(outgoing, incoming);
    }

    private static final String[] strings;

    static {
        // The string table is stored XOR-encoded and decoded once at class load
        String[] encoded = {"", "", "", "", ""};
        int[] key = {106, 95, 79, 89, 82};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            strings[index] = new String(chars).intern();
        }
    }

    private static Map<Long, Long> parseLongMap(String key, JSONObject json) throws JSONException {
        int branchFlag = AttributeBase.branchFlag;
        final Map<String, Long> inputMap = JsonUtils.getTypedMap(key, json, Long.class);
        final Map<Long, Long> retVal = new HashMap<>();

        for (Map.Entry<String, Long> entry : inputMap.entrySet()) {
            final String longStr = entry.getKey();
            try {
                Long longKey = Long.parseLong(longStr);
                Long longValue = entry.getValue();
                retVal.put(longKey, longValue);
            } catch (NumberFormatException e) {
                throw new JSONException(strings[2] + longStr);
            }
            if (branchFlag != 0) break;
        }
        return retVal;
    }

    synchronized JSONObject toJson() throws JSONException {
        final JSONObject retVal = new JSONObject();
        retVal.put(strings[4], mapToJson(activeValues));
        retVal.put(strings[3], mapToJson(pendingValues));
        return retVal;
    }

    private synchronized JSONObject mapToJson(final Map<Long, Long> inputMap) {
        int branchFlag = AttributeBase.branchFlag;
        final Map<String, Long> temp = new HashMap<>();
        for (Map.Entry<Long, Long> entry : inputMap.entrySet()) {
            temp.put(String.valueOf(entry.getKey()), entry.getValue());
            if (branchFlag != 0) break;
        }
        return new JSONObject(temp);
    }

    /**
     * Update the cached values. The cached values should contain key-value pairs for each
     * specified key id, where the value is either the last known active state for that key
     * ID, or {@code incomingState} if the datastore has no active state for that id.
     *
     * @param allVariantIds  all variant IDs
     * @param incomingState      Default state for new entries
     * @return <code>true</code> if the active or pending values were updated, or <code>false</code> if not
     */
    synchronized boolean refreshValues(Set<Long> allVariantIds, long incomingState) {
        int branchFlag = AttributeBase.branchFlag;
        final Map<Long, Long> activeValues = new HashMap<>();
        final Map<Long, Long> pendingValues = new HashMap<>();

        if (allVariantIds != null) {
            for (final Long variantId : allVariantIds) {
                // Default behavior for active state is to keep any previously configured
                // state, or the initial state if none is configured
                if (this.activeValues.containsKey(variantId)) {
                    activeValues.put(variantId, this.activeValues.get(variantId));
                    if (branchFlag != 0) {
                        activeValues.put(variantId, incomingState);
                    }
                } else {
                    activeValues.put(variantId, incomingState);
                }

                // Copy an existing value. If none exists, leave default
                if (this.pendingValues.containsKey(variantId)) {
                    pendingValues.put(variantId, this.pendingValues.get(variantId));
                }

                if (branchFlag != 0) {
                    break;
                }
            }
        }

        boolean activeDataChanged = false;
        if (!this.activeValues.equals(activeValues)) {
            this.activeValues = Collections.unmodifiableMap(activeValues);
            activeDataChanged = true;
        }

        if (!this.pendingValues.equals(pendingValues)) {
            this.pendingValues = pendingValues;
            activeDataChanged = true;
        }

        return activeDataChanged;
    }

    synchronized boolean addIfAbsent(long variantId, long recommendedValue, long def) {
        if (!pendingValues.containsKey(variantId)) {
            pendingValues.put(variantId, def);
            return true;
        }
        return false;
    }

    synchronized boolean hasKey(long variantId) {
        return pendingValues.containsKey(variantId);
    }

    synchronized Map<Long, Long> getActiveValues() {
        return this.activeValues;
    }

    synchronized Map<Long, Long> getPendingValues() {
        return Collections.unmodifiableMap(pendingValues);
    }
}
