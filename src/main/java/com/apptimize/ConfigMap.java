/*
 * Builds a string-keyed settings map when constructed. It takes six values read from ConfigSource
 * for the owner, the given threading model and ApptimizeHooks' status, and files them under keys
 * from a string table decoded once at class load.
 */
package com.apptimize;

import java.util.HashMap;

@SuppressWarnings("serial")
class ConfigMap extends HashMap<String, Object> {
    final String threadingModel;
    final ConfigSource owner;

    private static final String[] strings;

    static {
        // The string table is stored XOR-encoded and decoded once at class load
        String[] encoded = {"", "", "", "", "", "", "", ""};
        int[] key = {39, 76, 62, 101, 51};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            // Interning gives each decoded key one shared String instance; map lookups still
            // compare keys with equals.
            strings[index] = new String(chars).intern();
        }
    }

    ConfigMap(ConfigSource owner, String threadingModel) {
        this.owner = owner;
        this.threadingModel = threadingModel;
        // The flag is read once. When it is nonzero, every construction flips BaseTask.enabled, so
        // two constructions leave it unchanged.
        int branchFlag = Apptimize.branchFlag;
        this.put(strings[6], ConfigSource.appKeyOf(owner));
        this.put(strings[4], ConfigSource.serverUrlOf(owner));
        this.put(strings[0], ConfigSource.pollIntervalOf(owner));
        this.put(strings[7], ConfigSource.syncIntervalOf(owner));
        this.put(strings[5], this.threadingModel);
        this.put(strings[2], ConfigSource.trackingEnabledOf(owner));
        this.put(strings[3], ConfigSource.loggingEnabledOf(owner));
        // The status is captured at construction time, so later changes are not reflected in this
        // map.
        this.put(strings[1], ApptimizeHooks.getStatus());
        if (branchFlag != 0) {
            BaseTask.enabled = !BaseTask.enabled;
        }
    }
}
