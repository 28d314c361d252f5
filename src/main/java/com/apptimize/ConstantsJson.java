/*
 * A JSONObject filled at construction with seven integer entries, whose key names come from a
 * private string table passed through a position-keyed XOR transform.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class ConstantsJson extends JSONObject {
    /**
     * Indexes 1 to 7 name the entries put by the constructor, and index 0 is used only as the log
     * message when a put fails.
     */
    private static final String keyNames[] =
        new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so positions 0, 5 and 10 share one key, and
            // running the same transform twice gives back the input.
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    ConstantsJson() {
        super();

        try {
            // The values 0 to 6 each appear once, spread over the seven keys.
            this.put(keyNames[4], 4);
            this.put(keyNames[6], 1);
            this.put(keyNames[3], 0);
            this.put(keyNames[5], 3);
            this.put(keyNames[2], 2);
            this.put(keyNames[1], 6);
            this.put(keyNames[7], 5);
        } catch (JSONException e) {
            // A JSONException from put is logged as critical, and the object keeps any entries
            // added before the failing put.
            Logger.critical(SdkConstants.TAG, keyNames[0], e);
        }
    }
}
