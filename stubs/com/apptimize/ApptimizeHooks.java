// A stand-in for the native method-hooking runtime (ApptimizeHooks, also called HookRegistry by the SDK's files).
// The real runtime patches methods in ART so that listeners run after the hooked method returns; that cannot run
// here. This stand-in keeps each registered (method, listener) pair, and fire() runs the listeners registered for
// a method: a run calls it where the native hook would fire (after the app's view sets a property, a child is added...).
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ApptimizeHooks {
    private static final Map<Method, Set<HookListener>> hooks = new ConcurrentHashMap<Method, Set<HookListener>>();
    /** Whether the runtime is attached; a run can switch it off to take the SDK's no-hook paths. */
    public static volatile boolean active = true;

    private ApptimizeHooks() {
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isHookReady() {
        return active;
    }

    public static Object getStatus() {
        return active ? "active:" + hooks.size() : "inactive";
    }

    private static Set<HookListener> listeners(Method method) {
        Set<HookListener> set = hooks.get(method);
        if (set == null) {
            hooks.putIfAbsent(method, new CopyOnWriteArraySet<HookListener>());
            set = hooks.get(method);
        }
        return set;
    }

    /** Hooks the method with the listener unless a listener of the same class is already on it. */
    public static void addListenerOnce(Method method, HookListener listener) {
        Set<HookListener> set = listeners(method);
        for (HookListener l : set) {
            if (l.getClass() == listener.getClass()) {
                return;
            }
        }
        set.add(listener);
    }

    public static void addListenerIfEnabled(Method method, HookListener listener) {
        if (active) {
            listeners(method).add(listener);
        }
    }

    /** Runs, as the native hook would after the method returned, the listeners registered for the method. */
    public static void fire(Method method, Object target, Object... args) {
        if (!active || !hooks.containsKey(method)) {
            return;
        }
        for (HookListener l : hooks.get(method)) {
            l.afterCall(method, target, args);
        }
    }
}
