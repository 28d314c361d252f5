/*
 * A task whose run method does nothing and which holds no state.
 */
package com.apptimize;

final class NoopTask extends BaseTask {
    @Override
    public void run() {
        // Do Nothing
    }
}
