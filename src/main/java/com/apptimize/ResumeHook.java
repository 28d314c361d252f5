/*
 * After the hooked method returns, passes its receiver to notifyResumed when that receiver is an
 * Activity; any other target is ignored.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/** Hook of ActivityLifecycleManager: notifyResumed after the hooked Activity method. */
class ResumeHook extends HookListener {
    final ActivityLifecycleManager manager;

    ResumeHook(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            manager.notifyResumed((Activity) target);
        }
    }
}
