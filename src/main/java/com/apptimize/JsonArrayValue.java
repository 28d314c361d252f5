package com.apptimize;

import org.json.JSONArray;

class JsonArrayValue extends ValueCallback<JSONArray> {
    private static final String tag;

    final JsonStore store;

    static {
        char[] chars = ""
                .toCharArray();
        int pos = 0;
        do {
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
        } while (pos < chars.length);
        tag = new String(chars).intern();
    }

    JsonArrayValue(JsonStore jsonStore) {
        this.store = jsonStore;
    }

    @Override // com.apptimize.ValueCallback
    public String getTag() {
        return tag;
    }

    @Override
    public JSONArray getArray() {
        return this.store.getArray();
    }

    @Override // com.apptimize.ValueCallback
    public void applyArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        JsonStore.access$100(this.store, jsonArray);
    }
}
