/*
 * Saves one ExperimentSpec as JSON under a key in a store and reads it back once. read loads the
 * slot lazily and caches it; write and reset replace the cached spec and persist it at once
 * through flush. All of these lock on the instance, so a read cannot interleave with a write.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A saved slot for one ExperimentSpec in the app's storage: read back at the next start.
class Snapshot {
    static final String TAG = Snapshot.class.getSimpleName();

    private final StoreInitializer storage;
    private final AppAgent context;
    private final String key;
    private boolean loaded;
    ExperimentSpec spec;

    Snapshot(StoreInitializer storage, AppAgent context, boolean pending) {
        this.storage = storage;
        this.context = context;
        // Pending and current specs use different keys in the same store, so the two slots never
        // overwrite each other.
        this.key = pending ? "pendingSpec" : "spec";
    }

    /**
     * Storage is read only the first time. loaded is set before the read, so a missing or
     * unreadable value is not retried and spec stays null.
     */
    synchronized ExperimentSpec read() {
        if (!loaded) {
            loaded = true;
            StorageReader reader = storage.getStore().openReader();
            try {
                String saved = reader.read(key);
                if (saved != null) {
                    spec = ExperimentSpec.fromJson(new JSONObject(saved), context);
                }
            } catch (JSONException | ApiException e) {
                // A parse failure is logged and the slot is treated as empty.
                Logger.error(TAG, "Saved metadata unreadable", e);
            } finally {
                reader.close();
            }
        }
        return spec;
    }

    synchronized void write(ExperimentSpec value) {
        // Setting loaded keeps a later read() from replacing the new value with the one on disk.
        loaded = true;
        spec = value;
        flush();
    }

    // Writes the slot's spec to storage.
    synchronized void flush() {
        AttributeVisitor writer = storage.getStore().openWriter();
        try {
            // A null spec removes the key, so the next start reads no spec from this slot.
            if (spec == null) {
                writer.remove(key);
            } else {
                writer.put(key, spec.toJson().toString());
            }
            writer.commit();
        } catch (JSONException e) {
            Logger.error(TAG, "Metadata not saved", e);
        } finally {
            writer.close();
        }
    }

    // Empties the slot.
    synchronized void reset() {
        write(null);
    }
}
