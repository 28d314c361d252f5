/*
 * Converts between org.json trees and plain Java collections in both directions. unwrapJson
 * dispatches on type, and toList and toMap call back into it, so nested arrays and objects are
 * converted at every depth. The reverse path runs through toJsonObject and toJsonArray, which use
 * wrapValue to turn nested Maps and Collections back into JSON containers. toTypedMap and the
 * methods built on it filter top-level values by class without unwrapping them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The message carried by the NullPointerException that toJsonObject throws when a map key is
     * null.
     */
    private static final String NULL_KEY_MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is XORed with a repeating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        NULL_KEY_MESSAGE = new String(chars).intern();
    }

    public static Object unwrapJson(Object obj) throws JSONException {
        if (obj instanceof JSONArray) {
            return toList((JSONArray) obj);
        }
        if (obj instanceof JSONObject) {
            return toMap((JSONObject) obj);
        }
        // Integer is widened to Long so that numbers compare by value. For example,
        // jsonEquals(Integer 5, Long 5L) unwraps both sides to Long 5 and returns true.
        if (obj instanceof Integer) {
            return Long.valueOf(((Integer) obj).longValue());
        }
        // JSONObject.NULL equals both itself and null, so either becomes a plain Java null.
        if (JSONObject.NULL.equals(obj)) {
            obj = null;
        }
        return obj;
    }

    /**
     * Builds the list in index order, unwrapping each element, so a nested JSONArray becomes a
     * nested List.
     */
    public static List<Object> toList(JSONArray jSONArray) throws JSONException {
        boolean z = DebugFlags.enabled;
        List<Object> arrayList = new ArrayList();
        int i = 0;
        while (i < jSONArray.length()) {
            arrayList.add(unwrapJson(jSONArray.get(i)));
            i++;
            if (z) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Each value is unwrapped, so a JSONObject.NULL value becomes a key that maps to null in the
     * resulting HashMap.
     */
    public static Map<Object, Object> toMap(JSONObject jSONObject) throws JSONException {
        boolean z = DebugFlags.enabled;
        Map<Object, Object> hashMap = new HashMap();
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            if (str != null || z) {
                if (jSONObject.get(str) != null || z) {
                    hashMap.put(str, unwrapJson(jSONObject.get(str)));
                    if (z) {
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return hashMap;
    }

    /**
     * With Object.class every value passes the class check, so all top-level entries are kept.
     * Nested JSONObjects, JSONArrays and JSONObject.NULL stay as they are.
     */
    public static Map<String, Object> toStringMap(JSONObject jSONObject) throws JSONException {
        return toTypedMap(jSONObject, Object.class);
    }

    /**
     * Values that are not instances of cls are dropped. For example, with String.class,
     * {"a":"x","b":{}} yields a map containing only a="x".
     */
    public static <T> Map<String, T> toTypedMap(JSONObject jSONObject, Class<T> cls) throws JSONException {
        boolean z = DebugFlags.enabled;
        Map<String, T> hashMap = new HashMap();
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            Object obj = jSONObject.get(str);
            if (cls.isInstance(obj)) {
                hashMap.put(str, cls.cast(obj));
            }
            if (z) {
                return hashMap;
            }
        }
        return hashMap;
    }

    /**
     * A missing key yields a new empty map. A present key must hold a JSONObject, or getJSONObject
     * throws JSONException.
     */
    public static <T> Map<String, T> getTypedMap(String str, JSONObject jSONObject, Class<T> cls) throws JSONException {
        if (!jSONObject.has(str)) {
            return new HashMap();
        }
        return toTypedMap(jSONObject.getJSONObject(str), cls);
    }

    /**
     * Each key is cast to String, so a non-String key throws ClassCastException and a null key
     * throws the NullPointerException with NULL_KEY_MESSAGE. Values pass through wrapValue, so
     * nested containers are converted recursively.
     */
    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        boolean z = DebugFlags.enabled;
        JSONObject jSONObject = new JSONObject();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String str = (String) entry.getKey();
            if (str == null) {
                throw new NullPointerException(NULL_KEY_MESSAGE);
            }
            jSONObject.put(str, wrapValue(entry.getValue()));
            if (z) {
                break;
            }
        }
        return jSONObject;
    }

    /**
     * Elements are added in the collection's iteration order, each one converted by wrapValue.
     */
    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        boolean z = DebugFlags.enabled;
        JSONArray jSONArray = new JSONArray();
        for (Object wrapValue : collection) {
            jSONArray.put(wrapValue(wrapValue));
            if (z) {
                break;
            }
        }
        return jSONArray;
    }

    /**
     * Only Collection and Map values are converted; every other value goes to org.json as it is.
     */
    private static Object wrapValue(Object obj) throws JSONException {
        if (obj instanceof Collection) {
            return toJsonArray((Collection) obj);
        }
        if (obj instanceof Map) {
            return toJsonObject((Map) obj);
        }
        return obj;
    }

    public static List<Object> fromJsonArray(JSONArray jSONArray) throws JSONException {
        return toList(jSONArray);
    }

    /**
     * Both sides are unwrapped first, so the comparison sees Java collections and Long numbers
     * rather than org.json types.
     */
    public static boolean jsonEquals(Object obj, Object obj2) throws JSONException {
        return ObjectUtils.equal(unwrapJson(obj), unwrapJson(obj2));
    }
}
