/*
 * Builds a JSONObject from a Session, writing its identity (via Identity.toJson), data and state
 * under keys taken from a masked string table, and keeps the session reference. Any JSONException
 * from put propagates out of the constructor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SessionJson extends JSONObject
{
    final Session session;

    SessionJson(Session session) throws JSONException
    {
        this.session = session;

        put(strings[1], Identity.toJson(session.identity));
        put(strings[2], session.data);
        // Under org.json rules, putting a null data or state value leaves that key absent.
        put(strings[0], session.state);
    }

    final private static String[] strings;

    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Removes the XOR mask from a string table entry; the first character is always processed.
    private static String decode(String encoded)
    {
        // Uses the same index % 5 XOR cycle with its own five keys. The plain while loop returns
        // an empty string for empty input without a separate guard.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
