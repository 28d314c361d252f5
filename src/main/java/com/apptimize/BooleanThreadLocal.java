/*
 * A per-thread boolean that starts as false in each thread, and holds the AppAgent passed at
 * construction.
 */
package com.apptimize;

class BooleanThreadLocal extends ThreadLocal<Boolean> {
    final AppAgent agent;

    BooleanThreadLocal(AppAgent appAgent) {
        this.agent = appAgent;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }
}
