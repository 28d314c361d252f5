/*
 * A map of string pairs kept in one JSON file. The map is loaded lazily on first use and then
 * cached. A reader gets a copy of the cache taken when it is opened. A writer collects its changes
 * and, once committed, merges them at close onto the current cache under the store's lock; the
 * result is saved by writing a temporary file and renaming it over the store file.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A key-value store kept as one JSON file in the SDK's directory. Readers see the last committed
// values; a writer's values last once it is committed and closed (the file is replaced whole).
class ConfigStore {
    static final String TAG = ConfigStore.class.getSimpleName();

    private final File file;
    private Map<String, String> values;

    ConfigStore(File file) {
        this.file = file;
    }

    /**
     * A missing file gives an empty map. An unreadable file is logged once and also leaves an
     * empty map, and no later call tries to load it again because values is no longer null.
     */
    private synchronized Map<String, String> values() {
        if (values == null) {
            values = new HashMap<>();
            try {
                if (file.exists()) {
                    JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        values.put(key, json.getString(key));
                    }
                }
            } catch (IOException | JSONException e) {
                Logger.error(TAG, "Store unreadable: " + file, e);
            }
        }
        return values;
    }

    private synchronized void save(Map<String, String> next) {
        // The cache is updated before the write, so the new values are seen in this process even
        // if the write or the rename fails.
        values = next;
        // The values go to a sibling .tmp file that is then renamed, so the store file is replaced
        // whole and is never half-written.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new JSONObject(next).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, "Store not written: " + file, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            Logger.error(TAG, "Store not replaced: " + file);
        }
    }

    StorageReader openReader() {
        // The reader gets a copy taken at open, so commits made by writers afterwards do not show
        // to it.
        final Map<String, String> snapshot = new HashMap<>(values());
        return new StorageReader() {
            @Override
            String read(String key) {
                return snapshot.get(key);
            }

            @Override
            void commit() {
            }

            @Override
            void close() {
            }
        };
    }

    // A writer's changes go onto the values current when it closes, so concurrent writers keep each other's keys.
    AttributeVisitor openWriter() {
        final Map<String, String> changes = new HashMap<>();
        return new AttributeVisitor() {
            private boolean committed;

            @Override
            String read(String key) {
                // A writer sees its own pending changes first, where a null value means removed,
                // and falls back to the cache for other keys.
                return changes.containsKey(key) ? changes.get(key) : values().get(key);
            }

            @Override
            void put(String key, String value) {
                changes.put(key, value);
            }

            @Override
            void remove(String key) {
                // A null value marks a removal, so close can tell it apart from a put.
                changes.put(key, null);
            }

            @Override
            void commit() {
                committed = true;
            }

            @Override
            void close() {
                // A writer that was never committed drops its changes when it closes.
                if (committed) {
                    // The lock is taken on the store, so reading the current values and saving the
                    // merge happen as one step with respect to other writers closing at the same
                    // time; values() and save lock the same object again, which is allowed.
                    synchronized (ConfigStore.this) {
                        Map<String, String> next = new HashMap<>(values());
                        for (Map.Entry<String, String> change : changes.entrySet()) {
                            if (change.getValue() == null) {
                                next.remove(change.getKey());
                            } else {
                                next.put(change.getKey(), change.getValue());
                            }
                        }
                        save(next);
                    }
                }
            }
        };
    }

    AttributeVisitor openVisitor() {
        return openWriter();
    }
}
