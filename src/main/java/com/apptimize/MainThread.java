/*
 * Runs tasks on the main looper. schedule posts a task without waiting. runSync runs the task
 * inline when already on the main thread; otherwise it posts the task and blocks on a latch until
 * it finishes.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Runs work on the app's main thread: inline when already there, else posted (and awaited for runSync). */
final class MainThread {
    private static final String TAG = MainThread.class.getSimpleName();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    static long currentId() {
        return Looper.getMainLooper().getThread().getId();
    }

    static void schedule(Runnable task) {
        handler.post(task);
    }

    static void runSync(final Runnable task) {
        // Running inline here avoids posting to the main thread and then waiting on it from
        // itself, which would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // In finally so the waiting caller is released even when the task throws.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the posted task may still run later on the main thread.
            Thread.currentThread().interrupt();
            Logger.warn(TAG, "", e);
        }
    }
}
