/*
 * Carries named calls to another process and runs them there on the bound target. The constructor
 * registers the bridge with the ClientManager under a key made of TAG plus the target's class
 * name. send records an event under that key, and getValue, on the receiving side, looks up the
 * event name and invokes the bound method with the given arguments.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/** The cross-process side of a MapMethodBinder (in SyncManager): {@link #send} sends a named call to the bound method. */
final class MapMethodBridge implements ClientManager.Target {
    private static final String TAG = MapMethodBridge.class.getSimpleName();
    private final Object target;
    private final Map<String, Method> methods;
    private final ClientManager controller;
    private final String key;

    MapMethodBridge(Object target, Map<String, Method> methods, ClientManager controller) {
        this.target = target;
        this.methods = methods;
        this.controller = controller;
        this.key = TAG + target.getClass().getName();
        controller.register(key, this);
    }

    void send(String name, Object... args) {
        controller.ensureReady();
        controller.getClient().recordEvent(name, key, 0L, args);
    }

    @Override
    public ChangeNotifier getNotifier() {
        return null;
    }

    @Override
    public long getValue(String event, Object[] args) {
        Method method = methods.get(event);
        // An unknown event name is logged and otherwise ignored.
        if (method == null) {
            Logger.warn(TAG, event);
            return 0L;
        }
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, event, e);
        } catch (InvocationTargetException e) {
            // Logs the method's own exception rather than the reflective wrapper; the answer is 0
            // in every case.
            Logger.error(TAG, event, e.getCause());
        }
        return 0L;
    }
}
