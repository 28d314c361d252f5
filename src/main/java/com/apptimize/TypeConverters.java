package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/** Converts a property's JSON value (from overrides and to the dashboard) to the value type the view takes, and back. */
final class TypeConverters<T> implements BiConverter<T, Object> {
    private final Class<T> valueClass;
    private final Fetcher images;
    private final float scale;

    private TypeConverters(Class<T> valueClass, Fetcher images, float scale) {
        this.valueClass = valueClass;
        this.images = images;
        this.scale = scale;
    }

    static <T> TypeConverters<T> forClass(Class<T> valueClass) {
        return new TypeConverters<T>(valueClass, null, 1f);
    }

    /** Float values given in units that are scale times smaller than the view reports (e.g. sp for px). */
    static TypeConverters<Float> scaled(float scale) {
        return new TypeConverters<Float>(Float.class, null, scale);
    }

    /** Images given by URI and served by the image cache. */
    static TypeConverters<Drawable> forImages(Fetcher images) {
        return new TypeConverters<Drawable>(Drawable.class, images, 1f);
    }

    Class<T> getValueClass() {
        return valueClass;
    }

    @Override
    public T forward(Object json) {
        Object value = json;
        if (json == null || JSONObject.NULL.equals(json)) {
            return null;
        } else if (images != null) {
            value = images.fetch(String.valueOf(json));
        } else if (valueClass == Integer.class) {
            value = ((Number) json).intValue();
        } else if (valueClass == Float.class) {
            value = ((Number) json).floatValue();
        } else if (valueClass == Boolean.class && !(json instanceof Boolean)) {
            value = Boolean.valueOf(String.valueOf(json));
        } else if (valueClass == CharSequence.class || valueClass == String.class) {
            value = String.valueOf(json);
        }
        return valueClass.cast(value);
    }

    @Override
    public Object reverse(T value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (images != null) {
            String uri = images.uriOf((Drawable) value);
            return uri == null ? JSONObject.NULL : uri;
        }
        if (value instanceof Float) {
            return (Float) value / scale;
        }
        return value instanceof CharSequence ? value.toString() : JSONObject.wrap(value);
    }

    @Override
    public Class<T> getSourceType() {
        return valueClass;
    }

    @Override
    public Class<Object> getTargetType() {
        return Object.class;
    }
}
