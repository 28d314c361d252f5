/*
 * After any hooked call returns, tells the manager that the Activity it was made on is destroyed;
 * calls on other targets are ignored.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/** Hook of ActivityLifecycleManager: notifyDestroyed after the hooked Activity method. */
class DestroyHook extends HookListener {
    final ActivityLifecycleManager manager;

    DestroyHook(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            manager.notifyDestroyed((Activity) target);
        }
    }
}
