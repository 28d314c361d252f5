/*
 * Gives the SDK one private directory per process, created on first use.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;

/** The SDK's private directory (not getFilesDir(), whose files Bootstrapper.cleanStaleFiles may consume). */
final class Storage {
    private static final Storage instance = new Storage();
    private volatile File directory;

    static Storage getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the directory; later calls return the same File whatever Context
     * they pass.
     */
    synchronized File initialize(Context context) {
        if (directory == null) {
            // The directory is named after this class's package and opened with MODE_PRIVATE.
            File dir = context.getDir(Storage.class.getPackage().getName(), Context.MODE_PRIVATE);
            // If the directory cannot be made, its path is only logged and the File is still kept
            // and returned.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Logger.warn(Apptimize.logTag, dir.getAbsolutePath());
            }
            directory = dir;
        }
        return directory;
    }
}
