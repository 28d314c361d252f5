/*
 * Helpers that reach app files and stores while briefly relaxing StrictMode on the calling thread,
 * then restore the previous policy in a finally block, even if the call throws.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    public static File getFilesDirSafe(Context context) {
        StrictMode.ThreadPolicy userPolicy = StrictMode.allowThreadDiskReads();
        try {
            File filesDir = context.getFilesDir();
            return filesDir;
        } finally {
            StrictMode.setThreadPolicy(userPolicy);
        }
    }

    public static File getFile(Context context, String fileName) {
        return new File(getFilesDirSafe(context), fileName);
    }

    public static Store openStore(Context context, AppAgent appContext, String path) {
        return resolveStore(context, appContext, path, false);
    }

    public static Store createStore(Context context, AppAgent appContext, String path) {
        // Same as openStore, but passes withRetry as true to the loader task.
        return resolveStore(context, appContext, path, true);
    }

    static private Store resolveStore(Context context, AppAgent appContext, String path, boolean withRetry) {
        final AtomicReference<Store> ref = new AtomicReference<Store>(null);

        StrictMode.ThreadPolicy userPolicy = StrictMode.allowThreadDiskWrites();
        try {
            Dispatcher dispatcher = appContext.getDispatcher();
            dispatcher.enqueue(new FileFlagLoaderTask(context, path, ref, withRetry));
        } finally {
            StrictMode.setThreadPolicy(userPolicy);
        }

        // Returns whatever the task has stored in ref by the time enqueue returns; ref starts as
        // null, so the result is null if the task has not set it yet.
        return ref.get();
    }
}
