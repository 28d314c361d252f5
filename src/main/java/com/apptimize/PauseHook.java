/*
 * After the hooked method returns, passes its receiver to notifyPaused when that receiver is an
 * Activity; any other target is ignored.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/** Hook of ActivityLifecycleManager: notifyPaused after the hooked Activity method. */
class PauseHook extends HookListener {
    final ActivityLifecycleManager manager;

    PauseHook(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            manager.notifyPaused((Activity) target);
        }
    }
}
