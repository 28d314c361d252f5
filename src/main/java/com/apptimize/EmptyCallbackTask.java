/*
 * A task whose run method does nothing; it only keeps its data store.
 */
package com.apptimize;

class EmptyCallbackTask extends BaseTask {
    @Override
    public void run() {
    }

    EmptyCallbackTask(DataStore outer) {
        this.outer = outer;
    }

    final DataStore outer;
}
