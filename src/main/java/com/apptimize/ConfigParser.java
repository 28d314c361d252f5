/*
 * Builds a flat list of actions from a JSON configuration object. When the first array is present,
 * it yields one ConditionAction followed by one DataResponse for each remaining entry. When the
 * second array is present, it yields one SimpleAction per entry. A TrackingAction built from the
 * whole object is appended last, but only when two keys are both present. The static block fills
 * the string table, which supplies every key and warning message that parse uses.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    private static final String TAG;
    /**
     * Filled once in the static initializer; parse reads its keys and log text by position.
     */
    private static final String[] stringTable;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // An entry with no characters is stored directly, because the do-while below runs its
            // body before testing and would otherwise touch index 0 of an empty array.
            if (chars.length == 0) { table[index] = ""; continue; }
            // XOR every character with a rotating five-value key
            do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            table[index] = new String(chars).intern();
        }
        stringTable = table;
        TAG = ConfigParser.class.getSimpleName();
    }

    public static List<Action> parse(JSONObject config) throws JSONException {
        List arrayList = new ArrayList();
        if (config.has(stringTable[6])) {
            JSONArray array = config.getJSONArray(stringTable[5]);
            int i = 0;
            // An empty array leaves first null, and that null is what isConditionObject receives.
            JSONObject first = array.length() <= i ? null : array.getJSONObject(i);
            // A leading condition entry is consumed; otherwise the condition gets no data
            if (ConditionAction.isConditionObject(first)) {
                i++;
            } else {
                first = null;
            }
            // A ConditionAction is added whenever this branch runs, taking null when no condition
            // entry leads, so the data loop starts at index 1 or 0.
            arrayList.add(new ConditionAction(first));
            for (; i < array.length(); i++) {
                DataResponse dataResponse = new DataResponse(array.getJSONObject(i));
                arrayList.add(dataResponse);
                // RESERVED entries stay in the list; only a warning is logged.
                if (dataResponse.getProperty().equals(Property.RESERVED)) {
                    Logger.warning(TAG, stringTable[3]);
                }
            }
        }
        if (config.has(stringTable[2])) {
            JSONArray otherArray = config.getJSONArray(stringTable[4]);
            int i = 0;
            while (i < otherArray.length()) {
                arrayList.add(new SimpleAction(otherArray.getJSONObject(i)));
                i++;
            }
        }
        if (config.has(stringTable[1]) && config.has(stringTable[0])) {
            // Built from the whole config object rather than from an array entry, and always
            // placed after every other action.
            arrayList.add(new TrackingAction(config));
        }
        return arrayList;
    }
}
