/*
 * Runs whatever runnable the holder has at the moment this task runs.
 */
package com.apptimize;

class RunnableDelegateTask extends BaseTask {
    @Override
    public void run() {
        parent.runnable.run();
    }

    RunnableDelegateTask(RunnableHolder parent) {
        this.parent = parent;
    }

    final RunnableHolder parent;
}
