package com.apptimize;

import java.lang.reflect.Method;

/** Called by the method-hooking runtime (ApptimizeHooks) after a hooked method has returned. */
abstract class HookListener {
    static boolean enabled;

    abstract void afterCall(Method method, Object target, Object[] args);
}
