/*
 * Holds a named value with an enabled flag and targeting rules passed up to TargetedValue, and
 * converts it from and to a JSON entry. fromJson builds a NamedTestValue when the entry has a
 * method key and a StoredStringValue otherwise. writeJson writes the name and writes the enabled
 * flag only when it is true.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoredValue extends TargetedValue {

    /**
     * These are the two entry keys used by fromJson and writeJson: index 1 holds the name and
     * index 0 holds the enabled flag. Both are decoded once, when the class loads.
     */
    private static final String[] STRINGS = { decode(""), decode("") };

    protected final String name;
    private final boolean enabled;

    public StoredValue(String name, boolean enabled, RuleLists rules, TargetingRules targeting) {
        super(rules, targeting);
        this.name = name;
        this.enabled = enabled;
    }

    // Strings are stored XOR-ed with a five-char key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so a character at i = 7 uses case 2, the same
            // key as i = 2. Since XOR undoes itself, running decode on its own output gives back
            // the input.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public String format() {
        return format(getType(), null, name);
    }

    public abstract Object getValue();

    public abstract Object getType();

    /** A code-block test's value if the entry names a {@code method}, else a variable's {@code value}. */
    static StoredValue fromJson(JSONObject json, RuleLists rules, TargetingRules targeting) {
        // optString and optBoolean return defaults instead of throwing when a key is absent, so a
        // sparse entry still yields a value.
        String name = json.optString(STRINGS[1]);
        boolean enabled = json.optBoolean(STRINGS[0]);
        if (json.has("method")) {
            return new NamedTestValue(name, json.optString("method"), enabled, rules, targeting);
        }
        // opt gives null when there is no value key, and that null is passed on unchanged.
        return new StoredStringValue(name, enabled, rules, targeting, json.opt("value"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void writeJson(JSONObject dump) throws JSONException {
        dump.put(STRINGS[1], name);
        // A false flag is left out. fromJson reads a missing flag with optBoolean as false, so
        // both cases read back the same.
        if (enabled) {
            dump.put(STRINGS[0], enabled);
        }
    }
}
