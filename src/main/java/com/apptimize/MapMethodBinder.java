package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Binds call names to methods of a target, for the calls that other processes make on it (in SyncManager). */
final class MapMethodBinder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    MapMethodBinder(Object target) {
        this.target = target;
    }

    MapMethodBinder bind(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MapMethodBridge build(ClientManager controller) {
        return new MapMethodBridge(target, methods, controller);
    }
}
