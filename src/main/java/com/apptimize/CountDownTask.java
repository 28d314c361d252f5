/*
 * Counts a latch down while holding the lock on the event queue owner's store, releasing any
 * thread waiting on that latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class CountDownTask extends BaseTask {
    final CountDownLatch latch;

    final EventQueue uploader;

    CountDownTask(final EventQueue uploader, final CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Any thread holding this store's monitor delays the countdown until it lets go.
        synchronized (uploader.owner.store) {
            latch.countDown();
        }
    }
}
