/*
 * Links one store object to its copies in the app's other processes. The constructor registers the
 * bridge under the owner's class name, and send queues a named call with a checksum. getValue
 * handles an incoming call: it picks the first bound method whose parameters fit the arguments,
 * invokes it and answers the owner's checksum. The thread-local replaying flag stays set during
 * that invocation, so any send the replayed method makes is not sent back out.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

// The bridge of a store that all the app's processes keep in step: calls made here are replayed on the other copies.
class MethodBridge implements ClientManager.Target {
    /**
     * Set only around a replayed invoke and removed in finally, so a failing replay cannot leave
     * the thread muted.
     */
    private static final ThreadLocal<Boolean> replaying = new ThreadLocal<>();
    private final Object owner;
    private final Map<String, List<Method>> methods;
    private final ClientManager runtime;
    private final String key;

    MethodBridge(Object owner, Map<String, List<Method>> methods, ClientManager runtime) {
        this.owner = owner;
        this.methods = methods;
        this.runtime = runtime;
        this.key = owner.getClass().getName();
        if (runtime != null) {
            runtime.register(key, this);
        }
    }

    void send(String name, long checksum, Object... args) {
        // Nothing is queued when there is no runtime, when the runtime reports it is alone, or
        // while this thread is replaying a call.
        if (runtime == null || runtime.isAlone() || replaying.get() != null) {
            return;
        }
        runtime.ensureReady();
        runtime.getClient().queueEvent(name, key, checksum, args);
    }

    // In a secondary process: asks the primary for the stores' versions (a store whose version differs is refreshed).
    void requestSync(long checksum) {
        if (runtime == null || runtime.isInProcess()) {
            return;
        }
        Logger.trace(key, Long.toString(checksum));
        runtime.ensureReady();
        runtime.getClient().requestSync();
    }

    @Override
    public ChangeNotifier getNotifier() {
        return owner instanceof SyncManager ? ((SyncManager) owner).notifier : null;
    }

    // Replays a call that another process sent; answers the checksum of this copy.
    @Override
    public long getValue(String event, Object[] args) {
        // A null argument array is treated as a call with no arguments.
        Object[] values = args == null ? new Object[0] : args;
        Method method = null;
        for (Method m : methods.containsKey(event) ? methods.get(event) : java.util.Collections.<Method>emptyList()) {
            // Keeps the first fitting method; later fits never replace it.
            method = method == null && fits(m.getParameterTypes(), values) ? m : method;
        }
        if (method == null) {
            Logger.warn(key, String.valueOf(event));
        } else {
            replaying.set(Boolean.TRUE);
            try {
                method.invoke(owner, values);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                Logger.error(key, String.valueOf(event), e);
            } finally {
                replaying.remove();
            }
        }
        // Owners that are not EventLifecycle answer 0.
        return owner instanceof EventLifecycle ? ((EventLifecycle) owner).getChecksum() : 0L;
    }

    private static boolean fits(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int n = 0; n < types.length; n++) {
            // Turns a primitive type into its wrapper by boxing the default element of a one-slot
            // array, so int becomes Integer.class, matching the boxed values that reflection
            // receives.
            Class<?> type = types[n].isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(types[n], 1), 0).getClass() : types[n];
            // A null fits only a reference parameter; a non-null value must be an instance of the
            // wrapped type, so an Integer 3 fits int but a Long 3 does not.
            if (values[n] == null ? types[n].isPrimitive() : !type.isInstance(values[n])) {
                return false;
            }
        }
        return true;
    }
}
