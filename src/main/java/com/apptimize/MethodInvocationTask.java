/*
 * Runs a reflected method call as a Provider. It first reports the method to MethodTracer under a
 * key fixed at class load. It then returns whatever MethodDispatcher.dispatch yields for the
 * stored target, method, result and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocationTask extends Provider {
    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;
    private static final String methodKey;

    static {
        // XOR-decodes the literal with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The index modulo 5 picks the key for each position. For example, index 6 gives 6 % 5
            // = 1, so it uses the second value, 97.
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        methodKey = new String(chars).intern();
    }

    MethodInvocationTask(Method method, Object thisObj, Object result, Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object provide() {
        // Tracing comes before dispatch, so the trace is recorded even if dispatch throws.
        MethodTracer.trace(methodKey, this.method);
        return MethodDispatcher.dispatch(this.thisObj, this.method, this.result, this.args);
    }
}
