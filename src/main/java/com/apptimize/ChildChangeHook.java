package com.apptimize;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/** Hook on ViewGroup's child add/remove methods (the method-hook listener of ViewGroupHooks). */
class ChildChangeHook extends HookListener {
    final ViewGroupHooks hooks;

    ChildChangeHook(ViewGroupHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        if (target instanceof ViewGroup) {
            hooks.host.onChildrenChanged((ViewGroup) target);
        }
    }
}
