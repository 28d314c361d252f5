package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

// The bridge of one owner (a store that all the app's processes keep in step): a secondary process
// sends each named call to the primary one, which replays it on its copy through the bound method.
class EventUploader implements ClientManager.Target {
    private final Object owner;
    private final Map<String, Method> methods;
    private final ClientManager runtime;
    private final String key;

    EventUploader(Object owner, Map<String, Method> methods, ClientManager runtime) {
        this.owner = owner;
        this.methods = methods;
        this.runtime = runtime;
        this.key = owner.getClass().getName();
        if (runtime != null) {
            runtime.register(key, this);
        }
    }

    void send(String name, long checksum, Object... args) {
        if (runtime == null || runtime.isInProcess()) {
            return;
        }
        runtime.ensureReady();
        runtime.getClient().queueEvent(name, key, checksum, args);
    }

    // bz (ez.b, ez.a): when the app stops, or after this copy changed, a secondary process asks the primary
    // for the stores' versions, and a store whose version differs is refreshed.
    void b(long checksum) {
        if (runtime == null || runtime.isInProcess()) {
            return;
        }
        Logger.trace(key, Long.toString(checksum));
        runtime.ensureReady();
        runtime.getClient().requestSync();
    }

    void a(long checksum) {
        b(checksum);
    }

    @Override
    public ChangeNotifier getNotifier() {
        return owner instanceof ChangeNotifier ? (ChangeNotifier) owner : null;
    }

    // Replays a call that another process sent; answers the checksum of this copy.
    @Override
    public long getValue(String event, Object[] args) {
        Method method = methods.get(event);
        if (method == null) {
            Logger.warn(key, "No bridged method " + event);
        } else {
            try {
                method.invoke(owner, method.getParameterTypes().length == 0 ? new Object[0] : args);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                Logger.error(key, "Bridged call failed: " + event, e);
            }
        }
        return owner instanceof EventLifecycle ? ((EventLifecycle) owner).getChecksum() : 0L;
    }
}
