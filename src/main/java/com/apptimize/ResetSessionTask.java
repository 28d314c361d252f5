/*
 * Loads the event queue's stored state and then resets its session, always in that order.
 */
package com.apptimize;

class ResetSessionTask extends BaseTask {
    final EventQueue uploader;

    ResetSessionTask(final EventQueue uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.loadState();
        uploader.resetSession();
    }
}
