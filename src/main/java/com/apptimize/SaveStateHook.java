package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/** Hook of ActivityLifecycleManager: notifyStopped after the hooked Activity method (the activity saves its state as it goes to the background). */
class SaveStateHook extends HookListener {
    final ActivityLifecycleManager manager;

    SaveStateHook(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            manager.notifyStopped((Activity) target);
        }
    }
}
