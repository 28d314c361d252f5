/*
 * Connects a JsonStore's JSON array to the ValueCallback contract. The key is a fixed string built
 * once when the class loads, serialization reads the array from the store, and incoming values are
 * written back to it. Removal is never requested, and a null incoming array leaves the store
 * unchanged.
 */
package com.apptimize;

import org.json.JSONArray;

class JsonArrayValue extends ValueCallback<JSONArray> {
    private static final String tag;

    final JsonStore store;

    static {
        // Each character is XORed with a key that cycles over five values by position, and the
        // result is interned so every instance returns the same String from getKey.
        char[] chars = ""
                .toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        tag = new String(chars).intern();
    }

    JsonArrayValue(JsonStore jsonStore) {
        this.store = jsonStore;
    }

    @Override // com.apptimize.ValueCallback
    public String getKey() {
        return tag;
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public JSONArray getValueToSerialize() {
        return this.store.getArray();
    }

    @Override // com.apptimize.ValueCallback
    public void setValue(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        this.store.setArray(jsonArray);
    }
}
