package com.apptimize;

import java.io.File;

final class FileUtil {
    private FileUtil() {
    }

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    static String readFile(File file) {
        return file.isFile() ? FileIo.read(file) : null;
    }
}
