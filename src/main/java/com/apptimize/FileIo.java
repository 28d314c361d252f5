package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the SDK's files; relative paths are taken from the directory given at start. */
final class FileIo {
    private static volatile File baseDir;

    private FileIo() {
    }

    static void init(File dir) {
        baseDir = dir;
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    static String read(File file) {
        File dir = baseDir;
        File source = file.isAbsolute() || dir == null ? file : new File(dir, file.getPath());
        try {
            InputStream in = new FileInputStream(source);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.warn(StorageUtils.TAG, source.getPath(), e);
            return null;
        }
    }
}
