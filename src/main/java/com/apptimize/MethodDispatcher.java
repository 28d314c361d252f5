package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** Calls a method reflectively for the hook trampolines (ReflectionInvoker, MethodInvocationTask). */
final class MethodDispatcher {
    private MethodDispatcher() {
    }

    /** Calls method on target with the first n arguments, n being the method's parameter count. */
    static Object invoke(Object target, Method method, Object... args) {
        return dispatch(target, method, null, Arrays.copyOf(args, method.getParameterTypes().length));
    }

    /** Calls method on thisObj; a void method gives back result (the value the hooked call already had). */
    static Object dispatch(Object thisObj, Method method, Object result, Object[] args) {
        try {
            method.setAccessible(true);
            Object value = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : thisObj, args);
            return method.getReturnType() == void.class ? result : value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
