/*
 * Keeps a list of typed variable bindings and moves their values to and from a persistent
 * key-value store. register adds a binding. loadAll reads every binding's key and parses the text
 * into that binding's callback. saveAll serializes each callback's value and writes or removes the
 * keys in one committed batch. saveSoon and saveDelayed schedule a delayed task built around a
 * WeakCallback to this store, and disable makes later loadAll and saveAll calls return at once.
 * Disk access runs under a StrictMode policy that allows disk writes, and the previous policy is
 * restored in a finally block.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariableStore {
    private final String tag = VariableStore.class.getSimpleName();
    private final ChangeNotifier changeNotifier;
    private final StoreInitializer storage;
    private final DelayedSaver saver;
    public static TypedKey<JSONObject> jsonObjectStore = new JsonObjectType();
    public static TypedKey<JSONArray> jsonArrayStore = new JsonArrayType();
    public static TypedKey<Long> longStore = new LongType();
    /**
     * Log message prefixes, each with the binding's key appended: index 0 for number parse
     * failures, 1 for JSON parse failures and 2 for serialization failures.
     */
    private static final String errorMessages[] = new String[]{
            decode(""),
            decode(""),
            decode("")
        };
    /**
     * Kept in registration order. register only appends, so registering one key twice gives two
     * bindings, and in saveAll the later one wins because both share one map entry.
     */
    private List<VariableBinding<?>> registrations = new ArrayList<>();
    private AppAgent config;
    /**
     * Set by disable, and nothing in this class clears it.
     */
    private boolean disabled = false;

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public VariableStore(final ChangeNotifier changeNotifier, StoreInitializer s, AppAgent _config) {
        this.changeNotifier = changeNotifier;
        this.storage = s;
        this.config = _config;
        // The saver is created once, here, from the config's delayed task factory, so _config must
        // be non-null and ready when the store is built.
        this.saver = _config.getDelayedTaskFactory().create(new WeakCallback(this));
    }

    static class VariableBinding<T> {
        private TypedKey<T> typedKey;
        ValueCallback<T> callback;
    }

    public <T> void register(TypedKey<T> key, ValueCallback<T> callback) {
        VariableBinding<T> binding = new VariableBinding<>();
        binding.typedKey = key;
        binding.callback = callback;
        registrations.add(binding);
    }

    public void loadAll() {
        if (disabled) {
            return;
        }

        // All keys are read in one reader session first, and values are applied only after the
        // reader is closed and the policy restored, so callbacks never run with the reader open.
        Map<String, String> initialValues = new HashMap<>();
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();

        try {
            StorageReader reader = storage.getStore().openReader();

            try {
                for (final VariableBinding<?> binding : registrations) {
                    String value = reader.read(binding.callback.getKey());
                    initialValues.put(binding.callback.getKey(), value);
                }
                // finish runs only after every read succeeds, while close runs in the finally
                // block even if a read throws.
                reader.finish();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }

        for (final VariableBinding<?> binding : registrations) {
            // If the read gave null for a key, applyValue skips parsing and passes null to
            // setValue.
            applyValue(initialValues.get(binding.callback.getKey()), binding);
        }
    }

    /**
     * Parses the text with the binding's TypedKey and hands the result to its callback. If parsing
     * throws JSONException or NumberFormatException, the error is logged with the key and setValue
     * is not called.
     */
    private <T> void applyValue(String value, VariableBinding<T> binding) {
        try {
            T castValue = null;
            if (value != null)  {
                castValue = binding.typedKey.parse(value);
            }
            binding.callback.setValue(castValue);
        } catch (JSONException e) {
            Logger.error(tag, errorMessages[1] + binding.callback.getKey(), e);
        } catch (NumberFormatException e) {
            Logger.error(tag, errorMessages[0] + binding.callback.getKey(), e);
        }
    }

    final void saveAll() {
        if (disabled) {
            return;
        }

        // When storage is off in settings, nothing is serialized or written.
        if (!config.getSettings().isStorageEnabled()) {
            return;
        }

        Map<String, String> serializedValues = new HashMap<>();

        // The lock is held only while values are collected, and it is released before the disk
        // write below.
        synchronized (changeNotifier) {
            for (VariableBinding<?> binding : registrations) {
                // A removal request and a null value both map to null, which the write loop turns
                // into removing that key.
                if (binding.callback.shouldRemove()) {
                    serializedValues.put(binding.callback.getKey(), null);
                    continue;
                }

                try {
                    Object valueToSerialize = binding.callback.getValueToSerialize();
                    if (valueToSerialize == null) {
                        serializedValues.put(binding.callback.getKey(), null);
                    } else {
                        serializedValues.put(binding.callback.getKey(), valueToSerialize.toString());
                    }

                } catch (JSONException e) {
                    Logger.error(tag, errorMessages[2] + binding.callback.getKey(), e);
                    config.getEventDispatcher().dispatch(EventType.SERIALIZATION_ERROR, new SerializationFailureHandler(this, binding, e));
                }
            }
        }

        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();

        try {
            AttributeVisitor visitor = storage.getStore().openWriter();
            try {
                // HashMap gives no fixed order, but every put and remove lands in the single
                // commit below.
                for (Map.Entry<String, String> entry : serializedValues.entrySet()) {
                    if (entry.getValue() != null) {
                        visitor.put(entry.getKey(), entry.getValue());
                    } else {
                        visitor.remove(entry.getKey());
                    }
                }

                visitor.commit();

                // Listeners are notified only after a successful commit. If commit throws, close
                // still runs but no notification is sent.
                changeNotifier.notifyChanged();
            } finally {
                visitor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    /**
     * Removes one key at once, outside saveAll's batch. It does not check disabled, and does
     * nothing when storage is off in settings.
     */
    public void removeKey(String key) {
        if (config.getSettings().isStorageEnabled()) {
            StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
            try {
                AttributeVisitor visitor = storage.getStore().openWriter();
                try {
                    visitor.remove(key);
                    visitor.commit();
                } finally {
                    visitor.close();
                }
            } finally {
                StrictMode.setThreadPolicy(savedPolicy);
            }
        }
    }

    public void saveDelayed(long delayMs) {
        try {
            if (config.getSettings().isStorageEnabled()) {
                // The delay is passed through in milliseconds, and nothing is scheduled when
                // storage is off.
                saver.schedule(delayMs);
            }
        } catch (NumberFormatException e) {
            throw e;
        }
    }

    public void saveSoon() {
        // 2 * 1000 ms gives a two-second delay.
        final long delayMs = 2 * 1000;
        saveDelayed(delayMs);
    }

    public void disable() {
        disabled = true;
    }

}
