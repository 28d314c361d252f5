package com.apptimize;

import java.lang.reflect.Method;

/** Trace line for each hooked method that the SDK dispatches. */
final class MethodTracer {
    private static final String TAG = MethodTracer.class.getSimpleName();

    private MethodTracer() {
    }

    static void trace(String label, Method method) {
        Logger.trace(TAG, label + method.getDeclaringClass().getName() + '.' + method.getName());
    }
}
