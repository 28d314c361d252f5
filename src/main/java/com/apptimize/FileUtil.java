package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class FileUtil {
    private FileUtil() {
    }

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.debug(FileUtil.class.getSimpleName(), file.getPath(), e);
            return null;
        }
    }
}
