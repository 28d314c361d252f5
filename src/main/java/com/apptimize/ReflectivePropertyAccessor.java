/*
 * Reads a view property by calling a named no-argument getter and writes it by calling a named
 * setter that takes valueType. Both methods are looked up by reflection on each call. get throws
 * ViewSkipException for a view of another class or for any reflective error. set wraps any error
 * in a TrackingException.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Reads and writes a property of a view class through its getter and setter, found by reflection. */
final class ReflectivePropertyAccessor<S> {
    private final Class<S> owner;
    private final Class<?> valueType;
    private final String getter;
    private final String setter;

    private ReflectivePropertyAccessor(Class<S> owner, Class<?> valueType, String getter, String setter) {
        this.owner = owner;
        this.valueType = valueType;
        this.getter = getter;
        this.setter = setter;
    }

    /** Property "name" read by getName()/isName() and written by setName(value). */
    static <S> ReflectivePropertyAccessor<S> create(Class<S> owner, Class<?> valueType, String name) {
        // Boolean properties take an is-prefix, so ("Enabled", boolean.class) gives isEnabled and
        // setEnabled, while ("Progress", int.class) gives getProgress.
        String getter = (valueType == boolean.class ? "is" : "get") + name;
        return new ReflectivePropertyAccessor<S>(owner, valueType, getter, "set" + name);
    }

    static <S> ReflectivePropertyAccessor<S> create(Class<S> owner, Class<?> valueType, String getter, String setter) {
        return new ReflectivePropertyAccessor<S>(owner, valueType, getter, setter);
    }

    Class<S> getTargetClass() {
        return owner;
    }

    Method resolveMethod() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, and the parameter must
        // match exactly: int.class, not Integer.class.
        return owner.getMethod(setter, valueType);
    }

    Object get(Object view) throws TrackingException {
        if (!owner.isInstance(view)) {
            throw new ViewSkipException(getter + " " + view);
        }
        try {
            return owner.getMethod(getter).invoke(view);
        } catch (Exception e) {
            throw new ViewSkipException(getter + " " + e);
        }
    }

    void set(Object view, Object value) throws TrackingException {
        try {
            // owner.cast throws for a view of another class; the catch turns that, like any invoke
            // failure, into a TrackingException.
            resolveMethod().invoke(owner.cast(view), value);
        } catch (Exception e) {
            throw new TrackingException(setter + " " + e);
        }
    }
}
