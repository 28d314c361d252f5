package com.apptimize;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where the facade's calls go: submit runs on the SDK's worker thread, schedule on the main thread (inline when already there). */
final class TaskScheduler {
    private TaskScheduler() {
    }

    static synchronized ExecutorService worker() {
        if (Apptimize.worker == null || Apptimize.worker.isShutdown()) {
            Apptimize.worker = Executors.newSingleThreadExecutor();
        }
        return Apptimize.worker;
    }

    static void submit(BaseTask task) {
        worker().execute(task);
    }

    static void schedule(BaseTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainThread.schedule(task);
        }
    }
}
