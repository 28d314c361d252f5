/*
 * Holds a method name and its argument array, both set by the constructor.
 */
package com.apptimize;

class Invocation {
    private Object[] args;
    private String methodName;

    public Invocation(String methodName, Object[] args) {
        this.methodName = methodName;
        this.args = args;
    }
}
