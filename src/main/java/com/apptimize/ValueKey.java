package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/** A view property that overrides can set: its key, its kind, its value type and its accessor on the view class S. */
final class ValueKey<S, T, V> {
    static final String VALUE = "value";
    private final String key;
    private final TypeConverters<T> type;
    private final ReflectivePropertyAccessor<S> target;
    private Method method;

    private ValueKey(String key, TypeConverters<T> type, ReflectivePropertyAccessor<S> target) {
        this.key = key;
        this.type = type;
        this.target = target;
    }

    static <S, T> ValueKey<S, T, Object> create(String key, Property<?> property, TypeConverters<T> type, ReflectivePropertyAccessor<S> target) {
        Property.add(key, property);
        return new ValueKey<S, T, Object>(key, type, target);
    }

    String getKey() {
        return key;
    }

    String getName() {
        return key;
    }

    TypeConverters<T> getType() {
        return type;
    }

    ReflectivePropertyAccessor<S> getTarget() {
        return target;
    }

    /** The setter that the hook runtime watches for this property. */
    void setMethod(Method method) {
        this.method = method;
    }

    /** Current value of the property on the view, as JSON. */
    Object read(View view) throws TrackingException, JSONException {
        return type.reverse(type.getValueClass().cast(target.get(view)));
    }

    /** Sets the property; a value that the view cannot take (or an image not loaded yet) is logged and skipped. */
    void write(View view, Object value) {
        try {
            T converted = type.forward(value);
            if (converted == null && value != null && !JSONObject.NULL.equals(value)) {
                throw new TrackingException(key + " " + value);
            }
            target.set(view, converted);
        } catch (TrackingException | RuntimeException e) {
            Logger.warn(ViewBinder.TAG, key, e);
        }
    }

    /** The entry that describes this property of the view to the dashboard (its key under "", as the nodes read it). */
    JSONObject toJson(View view) throws JSONException, TrackingException {
        JSONObject entry = new JSONObject();
        entry.put(VALUE, read(view));
        entry.put("", key);
        return entry;
    }
}
