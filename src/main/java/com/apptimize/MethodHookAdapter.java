package com.apptimize;

import java.lang.reflect.Method;

/** Hook on a view property's setter: tells the binding context that the app set the property again. */
class MethodHookAdapter extends HookListener {
    final BindingContext context;
    final ValueKey<?, ?, ?> key;
    final Method method;

    MethodHookAdapter(BindingContext context, ValueKey<?, ?, ?> key, Method method) {
        this.context = context;
        this.key = key;
        this.method = method;
    }

    @Override
    void afterCall(Method called, Object target, Object[] args) {
        context.onPropertySet(target, key, method);
    }
}
