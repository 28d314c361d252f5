package com.apptimize;

import java.lang.reflect.Method;

/** Debug trace of the property hooks that fire (used when ProcessSwitches.enabled). */
final class HookRecorder {
    static int count;

    static synchronized void record(ValueKey<?, ?, ?> key, Method entryPoint) {
        count++;
        Logger.debug(ViewBinder.TAG, count + " " + key.getKey() + " <- " + entryPoint);
    }
}
