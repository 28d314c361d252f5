/*
 * Reads the clipboard on the main looper for a thread that may not be on it. The read is posted to
 * the main thread, and this thread waits until it has run. The primary clip is then left in the
 * AtomicReference the caller passed in, or the reference is left as it was when there is no
 * clipboard manager or the read threw.
 */
package com.apptimize;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the primary clip on the main thread for a caller on another thread (the clipboard is main-thread only). */
final class ClipboardReader extends Thread {
    private final Context context;
    private final AtomicReference result;

    ClipboardReader(Context context, AtomicReference result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        // A latch of one, counted down in the finally block, so the wait below ends whether the
        // read succeeded, found no manager, or threw.
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        result.set(manager.getPrimaryClip());
                    }
                } catch (RuntimeException e) {
                    Logger.warn(StorageLocator.tag, e.toString());
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores this thread's interrupt status. The posted read may still run later and set
            // the result after this method has returned.
            interrupt();
        }
    }
}
