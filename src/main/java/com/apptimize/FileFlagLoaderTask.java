/*
 * Reads a flag file from app storage into an atomic reference, deletes the file, and may then
 * recreate it empty. The stored value pairs the file's last-modified time with its content, so
 * readers of the reference see both together. Disk access runs with StrictMode relaxed, and the
 * thread's previous policy is restored afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagLoaderTask extends BaseTask {
    @Override
    public void run() {
        // allowThreadDiskWrites permits both disk reads and writes and returns the prior policy,
        // which the finally block restores even if reading throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final File file = StorageUtils.getFile(ctx, filename);

            if (file.exists()) {
                String content = FileIo.read(file);
                fileFlagInfo.set(new Store(new Date(file.lastModified()), content, null));
                // The file is deleted after it is read, so a second run without reset finds no
                // file and leaves the reference unchanged.
                file.delete();

                Logger.debug(StorageUtils.TAG, messages[0] + file.getAbsolutePath());
            }

            // When reset is set, an empty file is created in place of the one just removed; any
            // exception from creating it is ignored, and the policy is still restored.
            if (reset) {
                try {
                    file.createNewFile();
                    Logger.debug(StorageUtils.TAG, messages[1] + file.getAbsolutePath());
                } catch (Exception ignored) {
                    // If we can't create, fails gracefully
                }
            }

        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    FileFlagLoaderTask(Context context, String filename, AtomicReference fileFlagInfo, boolean reset) {
        this.ctx = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    final Context ctx;
    final String filename;
    final AtomicReference fileFlagInfo;
    final boolean reset;
    private final static String[] messages;
    // Strings are stored XOR-masked with a five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 52;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 62;
                    break;

                case 3:
                    key = 33;
                    break;

                default:
                    key = 13;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }
}
