/*
 * An Operand whose value is a name in the evaluation context's scope rather than a constant.
 * resolve looks that name up through Condition.lookupValue, and compareAsVersion only tests that
 * the scope holds the name. writeTo stores the name under one label, and reportMissing logs a
 * warning naming it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LiteralSource extends Operand {
    private String value;
    private static final String[] messages = {decodeString(""), decodeString(""), decodeString("")};

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public LiteralSource(String str) {
        // No parent operand is passed; the name alone is the state.
        super(null);
        this.value = str;
    }

    @Override
    public Object resolve(EvalContext context) {
        return Condition.lookupValue(this.value, context.getScope());
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(messages[2], this.value);
    }

    @Override
    public boolean compareAsVersion(EvalContext context) {
        return context.getScope().containsKey(this.value);
    }

    @Override
    public void reportMissing() {
        // The name is placed between two message parts.
        Logger.warn(Condition.TAG, messages[0] + this.value + messages[1]);
    }
}
