/*
 * Keeps a registry of ValueKey bindings keyed by target class name and then by binding key.
 * Lookups walk an object's class hierarchy, and collectFor gathers JSON for a View.
 * registerAndBind stores a binding, resolves its target method and, if a callback has been set,
 * hooks that method through ApptimizeHooks with a MethodHookAdapter. setCallback must therefore
 * run before binding. register also reads the static Property.registrationCount and updates it
 * when RuntimeFlags.enabled is set.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBinder {
    public static final String TAG = ViewBinder.class.getSimpleName();

    /**
     * Keyed by Class.getName(), so same-named classes from different class loaders share one inner
     * map. Within a class, a later binding with the same key replaces the earlier one.
     */
    private final Map<String, Map<String, ValueKey<?,?,?>>> bindersByClass = new HashMap<String, Map<String, ValueKey<?,?,?>>>();
    private BindingContext callback;

    /**
     * Only logs a notice, for Drawable or ViewBase value types whose key ImageCache does not
     * recognize; registration always continues.
     */
    private static void checkBindable(ValueKey<?,?,?> binding) {
        Class<?> vartype = binding.getType().getValueClass();
        if(Drawable.class.isAssignableFrom(vartype) || ViewBase.class.isAssignableFrom(vartype)) {
            if (!ImageCache.isKnownHandler(binding.getKey())) {
                Logger.notice(TAG, strings[2] + binding.getKey() + strings[3]);
            }
        }
    }

    /**
     * When RuntimeFlags.enabled is set, the shared count goes up by one per call, for example from
     * 3 to 4; otherwise it is left unchanged.
     */
    public ValueKey register(ValueKey<?,?,?> binding){
        int counter = Property.registrationCount;
        String className = binding.getTarget().getTargetClass().getName();
        checkBindable(binding);

        if(!bindersByClass.containsKey(className)){
            bindersByClass.put(className, new HashMap<String, ValueKey<?,?,?>>());
        }
        bindersByClass.get(className).put(binding.getKey(), binding);
        if (RuntimeFlags.enabled) {
            counter++;
            Property.registrationCount = counter;
        }
        return binding;
    }

    /**
     * With no callback set, the method is neither hooked nor stored on the binding, and only a
     * notice is logged.
     */
    private void bindMethod(ValueKey<?,?,?> binding, Method method){
        if (callback != null)
        {
            ApptimizeHooks.addListenerIfEnabled(method, new MethodHookAdapter(callback, binding, method));
            binding.setMethod(method);
            if (Property.registrationCount == 0) {
                return;
            }
        }
        Logger.notice(TAG, strings[1]);
    }

    /**
     * If resolveMethod throws, the error is logged and the binding stays registered but unbound;
     * the same binding is returned either way.
     */
    public <S, T, V> ValueKey<S, T, V> registerAndBind(ValueKey<S, T, V> binding){
        register(binding);
        try {
            bindMethod(binding, binding.getTarget().resolveMethod());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, strings[0] + binding.getKey(), e);
        }
        return binding;
    }

    public void bind(ValueKey<?,?,?> binding, Method method){
        bindMethod(binding, method);
    }

    /**
     * The object must be non-null, since getClass is called on it; the result is null when no
     * class in the hierarchy has the key.
     */
    public ValueKey<?,?,?> find(Object o, String key){
        return this.findInHierarchy(o.getClass(), key);
    }

    /**
     * Recurses up the superclass chain until it reaches null, so the most-derived class that has
     * the key wins. For a Button with no entry, a binding registered under TextView is found.
     */
    private ValueKey<?,?,?> findInHierarchy(Class<?> clazz, String key){
        if(clazz == null)
            return null;
        Map<String, ValueKey<?,?,?>> bindersForClass = bindersByClass.get(clazz.getName());
        if(bindersForClass == null || !bindersForClass.containsKey(key)) {
            return this.findInHierarchy(clazz.getSuperclass(), key);
        } else {
            return bindersForClass.get(key);
        }
    }

    public JSONArray collectFor(View view){
        int flag = Property.registrationCount;
        Class<?> clazz = view.getClass();
        JSONArray result = new JSONArray();
        // When registrationCount is zero, this visits every class from the view's own class up to
        // Object. It appends each binder's JSON subclass-first, with HashMap order inside a class.
        while(null != clazz) {
            final Map<String, ValueKey<?,?,?>> bindersForClass = bindersByClass.get(clazz.getName());
            if(null != bindersForClass || flag != 0) {
                for (ValueKey<?,?,?> binder : bindersForClass.values()) {
                    try {
                        JSONObject entry = binder.toJson(view);
                        if (null == entry) {
                            Logger.debug(TAG, String.format(strings[4], binder.getKey(), view));
                            if (flag != 0) {
                                result.put(entry);
                            }
                        } else {
                            result.put(entry);
                        }
                    } catch (JSONException e) {
                        Logger.notice(TAG, String.format(strings[6], binder.getKey(), view), e);
                    } catch (TrackingException e) {
                        // When registrationCount is zero, a ViewSkipException is skipped silently
                        // unless BinderDebugSwitches.debug is set; other tracking errors are
                        // logged at info level.
                        if(e instanceof ViewSkipException && !BinderDebugSwitches.debug)
                            if(flag == 0)
                                continue;
                        Logger.info(TAG, String.format(strings[5], binder.getKey(), view), e);
                    }
                    if(flag != 0) break;
                }
            }
            clazz = clazz.getSuperclass();
            if(flag != 0) break;
        }
        return result;
    }

    /**
     * Read only at bind time, so setting it later does not hook methods that were bound earlier.
     */
    public void setCallback(BindingContext callback) {
        this.callback = callback;
    }

    /**
     * Log messages are taken by position from this table.
     */
    final private static String[] strings;
    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Removes the XOR mask from a string table entry; the first character is always processed.
    private static String decode(String encoded) {
        // Applies the same five-key index % 5 XOR scheme with its own keys, and the guard keeps
        // empty input away from the do-while.
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length == 0) return "";
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
