package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private static final String LOG_TAG = ConfigLoader.class.getSimpleName();

    /**
     * Reverses the XOR encoding of the string constants.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 22;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /* package */ static JSONObject readCachedJson(ConfigStore configStore)
    {
        StorageReader reader = configStore.openReader();
        String serializedConfig;
        try {
            serializedConfig = reader.read(STRINGS[10]);
            reader.commit();
        } finally {
            reader.close();
        }

        if (null == serializedConfig) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(serializedConfig);
            return config;
        } catch (JSONException e) {
            Logger.error(LOG_TAG, STRINGS[9]);
            return null;
        }
    }

    /**
     * Returns the config object nested in the given object.
     * @param jsonObject object which may contain serialized Json config
     * @return Json config, or null if there is none
     */
    public static JSONObject unwrapPayload(JSONObject jsonObject) {
        JSONObject json = null;
        if (jsonObject != null) {
            json = jsonObject.optJSONObject(STRINGS[4]);
            if (null != json) {
                Logger.debug(LOG_TAG, STRINGS[3]);
            }
        }
        return json;
    }

    public static ExperimentSnapshot load(ConfigStore configStore, AppAgent context)
    {
        JSONObject savedConfig = readCachedJson(configStore);
        if (null == savedConfig) {
            Logger.debug(LOG_TAG, STRINGS[6]);
            return null;
        }

        Logger.debug(LOG_TAG, STRINGS[7]);

        try {
            return parseConfig(savedConfig, context);
        } catch (Exception e) {
            Logger.error(LOG_TAG, STRINGS[5]);
            return null;
        }
    }

    private static ExperimentSnapshot parseConfig(JSONObject savedConfig, AppAgent context) throws JSONException
    {
        // Parse the spec.
        ExperimentSpec spec = ExperimentSpec.fromJson(savedConfig.getJSONObject(STRINGS[8]), context);
        ExperimentMetaData metaData = spec.getMetaData();
        if (!(metaData instanceof VariantMetaData)) {
            return null;
        }

        // Load lookup data.
        Map<String, StoredValue> variantsByName = new HashMap<>();
        Map<String, StoredValue> pendingByName = new HashMap<>();

        Map<String, Long> exposuresByName = new HashMap<>();
        Set<Long> liveVariants = new HashSet<>();
        Set<String> keys = parseKeys(savedConfig, spec);

        List<Runnable> exposureQueue = new ArrayList<>();

        parseEntries(savedConfig, variantsByName, exposuresByName, liveVariants);

        return new ExperimentSnapshot(spec, variantsByName, pendingByName, exposuresByName, liveVariants, keys, metaData.getIdentities());
    }

    /**
     * Parses the entries of the config and adds them to the given collections.
     *
     * @param savedConfig serialized Json config
     * @param keyedValueEvents output param. mapping between variant keys and related variants
     * @param exposures output param. mapping between variant keys and related values
     * @param liveVariants output param. set containing IDs of the parsed entries
     */
    private static void parseEntries(JSONObject savedConfig,
                                     Map<String, StoredValue> keyedValueEvents,
                                     Map<String, Long> exposures,
                                     Set<Long> liveVariants
    ) throws JSONException {
        int flag = ParseFlags.mode;
        JSONObject fileEntries = savedConfig.optJSONObject(STRINGS[12]);
        if (null == fileEntries) {
            return;
        }

        // Load variants.
        for (Iterator<String> it = fileEntries.keys(); it.hasNext(); ) {
            String pathName = it.next();

            JSONObject jsonEntry = fileEntries.getJSONObject(pathName);
            EntryRecord event = EntryRecord.parse(jsonEntry);
            if (!pathName.equals(event.key)) {
                throw new JSONException(STRINGS[11]);
            }

            liveVariants.add(event.meta.getId());

            RuleIndex.addEntry(event, keyedValueEvents, exposures);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Computes the set of all keys, either from a list in the config or from the variants of the spec.
     *
     * @param savedConfig serialized Json config
     * @param spec Experiment Spec that contains meta data with all the variants
     * @return set of keys that were defined in the config
     */
    private static Set<String> parseKeys(JSONObject savedConfig, ExperimentSpec spec) throws JSONException {
        int flag = ParseFlags.mode;
        final Set<String> keys = new HashSet<>();
        if (!savedConfig.has(STRINGS[0])) {
            final ExperimentMetaData experimentMetaData = spec.getMetaData();
            if (experimentMetaData instanceof VariantMetaData) {
                final VariantMetaData metaData = (VariantMetaData)experimentMetaData;
                for (final VariantItem variant: metaData.getVariants()) {
                    keys.add(variant.getKey());
                    if (flag != 0) {
                        break;
                    }
                }
            }
            return keys;
        }

        // Create a list of key strings.
        JSONArray jsonKeys = savedConfig.getJSONArray(STRINGS[2]);
        for (int i = 0; i < jsonKeys.length(); ++i) {
            String key = jsonKeys.getString(i);
            if (null == key || "".equals(key)) {
                throw new ApiException(STRINGS[1]);
            }
            keys.add(key);
            if (flag != 0) {
                break;
            }
        }

        return keys;
    }
}
