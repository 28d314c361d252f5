/*
 * An operand whose value is looked up in the evaluation context's values map. Its key names a
 * template in the context source. resolve fills that template through Condition.buildUrl, using
 * the context's substitutions and path index, and uses the result as the lookup key. writeTo
 * stores the key in JSON under a decoded name, and reportMissing does nothing.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class StringMapAttribute extends Operand {
    final String key;

    public StringMapAttribute(String str) {
        super(null);
        this.key = str;
    }

    @Override
    public Object resolve(EvalContext evalContext) {
        // A null or empty values map returns null before any template is looked up or built.
        if (evalContext.getValues() == null || evalContext.getValues().isEmpty()) {
            return null;
        }
        try {
            // Either failure while building the lookup key is logged under Condition.TAG and
            // yields null, which the caller sees the same way as a missing value.
            return evalContext.getValues().get(Condition.buildUrl(evalContext.getSource().getTemplates().get(this.key), evalContext.getSubstitutions(), evalContext.getPathIndex()));
        } catch (MalformedURLException e) {
            Logger.error(Condition.TAG, strings[1], e);
            return null;
        } catch (UnsupportedEncodingException e2) {
            Logger.error(Condition.TAG, strings[2], e2);
            return null;
        }
    }

    @Override
    public void writeTo(JSONObject jSONObject) throws JSONException {
        // A null or empty key is not written; "".compareTo(key) is non-zero only for a non-empty
        // key.
        if (this.key != null && "".compareTo(this.key) != 0) {
            jSONObject.put(strings[0], this.key);
        }
    }

    @Override
    public void reportMissing() {
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // each character is XORed with a repeating five-value key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
