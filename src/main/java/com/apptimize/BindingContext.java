package com.apptimize;

import java.lang.reflect.Method;

/** Receives the property-set hooks of ViewBinder's bindings. */
interface BindingContext {
    void onPropertySet(Object target, ValueKey<?, ?, ?> key, Method entryPoint);
}
