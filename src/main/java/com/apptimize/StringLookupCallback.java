/*
 * Receives a JSON response, unwraps its payload through ConfigLoader and parses it into an
 * ExperimentSpec that replaces the shared snapshot's spec. A null response is ignored, and a parse
 * failure only logs a warning and leaves the previous spec in place. The callback asks to be
 * removed after use and has no value of its own to serialize.
 */
package com.apptimize;

import org.json.JSONObject;

class StringLookupCallback extends ValueCallback<JSONObject> {
    final Snapshot snapshot;
    final AppAgent env;

    private static final String[] strings;

    static {
        strings = new String[2];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
    }

    // Strings are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Keeps the snapshot whose spec setValue replaces, and the agent that the parser needs.
     */
    StringLookupCallback(Snapshot snapshot, AppAgent env) {
        this.snapshot = snapshot;
        this.env = env;
    }

    @Override
    public boolean shouldRemove() {
        // Always true, so this callback is meant to be used for a single response.
        return true;
    }

    @Override
    public String getKey() {
        return strings[1];
    }

    @Override
    public JSONObject getValueToSerialize() {
        // Returns null: this callback only receives a value and sends none.
        return null;
    }

    @Override
    public void setValue(JSONObject response) {
        if (response != null) {
            try {
                // The spec is assigned only when parsing succeeds; if ConditionException is
                // thrown, the old snapshot.spec stays as it was.
                snapshot.spec = ExperimentSpec.parse(ConfigLoader.unwrapPayload(response), env);
            } catch (ConditionException e) {
                Logger.warn(Snapshot.TAG, strings[0], e);
            }
        }
    }
}
