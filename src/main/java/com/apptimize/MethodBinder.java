package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Binds event names to an owner's methods (several per name) for the MethodBridge that build() gives.
class MethodBinder {
    private final Object owner;
    private final Map<String, List<Method>> methods = new HashMap<>();

    MethodBinder(Object owner) {
        this.owner = owner;
    }

    MethodBinder bind(String name, Method method) {
        method.setAccessible(true);
        List<Method> bound = methods.get(name);
        if (bound == null) {
            methods.put(name, bound = new ArrayList<>());
        }
        bound.add(method);
        return this;
    }

    // Registers the bound methods with the process link (null: no link yet, nothing is bridged).
    MethodBridge build(ClientManager runtime) {
        return new MethodBridge(owner, methods, runtime);
    }
}
