package com.apptimize;

import android.content.Context;

import java.io.File;

/** The SDK's directory in the app's private storage, where its stores keep their files. */
final class Storage {
    private static final Storage instance = new Storage();
    private volatile File directory;

    static Storage getInstance() {
        return instance;
    }

    synchronized File initialize(Context context) {
        if (directory == null) {
            File dir = new File(context.getFilesDir(), Storage.class.getPackage().getName());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Logger.warn(Apptimize.logTag, dir.getAbsolutePath());
            }
            directory = dir;
        }
        return directory;
    }
}
