/*
 * Loads the event queue's saved state and then blocks for at most one second waiting for a latch
 * to reach zero.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchTask extends BaseTask {
    final CountDownLatch latch;

    final EventQueue uploader;

    AwaitLatchTask(final EventQueue uploader, final CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            uploader.loadState();
            // The boolean result is ignored, so a timeout returns just as a release does, with no
            // error.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
