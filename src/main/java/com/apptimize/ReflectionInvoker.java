/*
 * Public static entry point that forwards a target, a Method and eight arguments unchanged to
 * MethodDispatcher.invoke and returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectionInvoker {
    public static Object invoke(Object target, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        return MethodDispatcher.invoke(target, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
