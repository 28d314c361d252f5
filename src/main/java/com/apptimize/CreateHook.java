/*
 * Runs after a hooked method. When the call's target is an Activity, it tells the manager that the
 * Activity was created; any other target, including null, is ignored.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/** Hook of ActivityLifecycleManager: notifyCreated after the hooked Activity method. */
class CreateHook extends HookListener {
    final ActivityLifecycleManager manager;

    CreateHook(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            manager.notifyCreated((Activity) target);
        }
    }
}
