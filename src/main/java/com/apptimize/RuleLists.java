/*
 * Holds two immutable lists of Condition objects, a primary one and a secondary one, which
 * fromJson builds from JSON and toJson writes back, plus a combined view of both. fromJson parses
 * each array element with Condition.fromJson and passes the two lists to the private constructor,
 * which copies them. getAllRules exposes the combined list, with primary conditions first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds two lists of {@link Condition} objects read from JSON.
 */
public class RuleLists {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode("")
    };

    private final List<Condition> primaryRules;

    private final List<Condition> secondaryRules;

    private final List<Condition> allRules;

    /**
     * A RuleLists with no conditions.
     */
    public static final RuleLists EMPTY = new RuleLists(Collections.<Condition>emptyList(), Collections.<Condition>emptyList());

    /**
     * Both inputs are copied, so later changes to the caller's lists do not leak in. allRules is
     * primary followed by secondary: primary [a, b] and secondary [c] give [a, b, c]. None of the
     * three lists can be modified.
     */
    private RuleLists(List<Condition> primaryRules, List<Condition> secondaryRules) {
        this.primaryRules = Collections.unmodifiableList(new ArrayList<Condition>(primaryRules));
        this.secondaryRules = Collections.unmodifiableList(new ArrayList<Condition>(secondaryRules));
        List<Condition> allRules = new ArrayList<Condition>(this.primaryRules);
        allRules.addAll(this.secondaryRules);
        this.allRules = Collections.unmodifiableList(allRules);

    }

    /**
     * Reverses the XOR encoding of the string constants.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its index modulo 5, so the pattern repeats
        // every five characters.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static RuleLists fromJson(JSONObject json, AppAgent context) throws JSONException {
        boolean DEBUG_FLAG = TargetedValue.DEBUG_FLAG;
        List<Condition> immediateConditions = new ArrayList<Condition>();
        // Both arrays are optional: a missing key makes optJSONArray return null and leaves an
        // empty list. An element that is not a JSON object makes getJSONObject throw
        // JSONException.
        JSONArray immediate = json.optJSONArray(STRINGS[2]);
        if (null != immediate) {
            int i = 0;
            while (i != immediate.length()) {
                Condition c = Condition.fromJson(immediate.getJSONObject(i), context);
                immediateConditions.add(c);
                i++;
                if (DEBUG_FLAG) break;
            }
        }

        List<Condition> enabledConditions = new ArrayList<Condition>();
        JSONArray enabled = json.optJSONArray(STRINGS[3]);
        if (enabled != null) {
            int i = 0;
            while (i != enabled.length()) {
                Condition c = Condition.fromJson(enabled.getJSONObject(i), context);
                enabledConditions.add(c);
                i++;
                if (DEBUG_FLAG) break;
            }
        }

        // Immediate conditions become the primary list and enabled conditions become the secondary
        // list.
        return new RuleLists(immediateConditions, enabledConditions);
    }

    void toJson(JSONObject jo) throws JSONException {
        boolean DEBUG_FLAG = TargetedValue.DEBUG_FLAG;
        // Empty lists are skipped, so their keys are left out of the output object rather than
        // written as empty arrays.
        if (!primaryRules.isEmpty()) {
            JSONArray ja = new JSONArray();
            Iterator<Condition> it = primaryRules.iterator();
            while (it.hasNext()) {
                Condition condition = it.next();
                ja.put(condition.toJson());

                if (DEBUG_FLAG)
                    break;
            }
            jo.put(STRINGS[1], ja);
        }
        if (!secondaryRules.isEmpty()) {
            JSONArray ja = new JSONArray();
            Iterator<Condition> it = secondaryRules.iterator();
            while (it.hasNext()) {
                Condition condition = it.next();
                ja.put(condition.toJson());

                if (DEBUG_FLAG)
                    break;
            }
            jo.put(STRINGS[0], ja);
        }
    }

    /**
     * The list is built once in the constructor and cannot be modified, so every call returns the
     * same instance.
     */
    List<Condition> getAllRules() {
        return allRules;
    }
}
