package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Binds event names to methods of an owner, so that another process can replay what this one
// sends: build() gives the EventUploader that sends and replays. A name may stand for several
// methods; the replay picks the one whose parameters fit the arguments.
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
    EventUploader build(ClientManager runtime) {
        return new EventUploader(owner, methods, runtime);
    }
}
