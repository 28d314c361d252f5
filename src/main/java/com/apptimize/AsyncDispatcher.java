/*
 * Runs a BaseTask once the keys a metadata document depends on are available. For a
 * MetadataDocument it resolves the key set in the record's session and records it on the hub. It
 * runs the task at once if every key is already in the hub's pending map, and otherwise submits
 * one fetch per missing key to the hub's executor. resolve and loadRequest differ only in what an
 * ApiException does: resolve drops the task, while loadRequest still runs it.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class AsyncDispatcher implements Lifecycle {
    final ChannelHub hub;
    private static final String channelKey = decodeString("");

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    AsyncDispatcher(ChannelHub channelHub) {
        this.hub = channelHub;
    }

    @Override
    public void resolve(ExperimentMetaData record, BaseTask baseTask) {
        dispatch(record, baseTask, ErrorMode.SILENT);
    }

    private EvalContext resolveSession(ExperimentMetaData record) {
        return this.hub.sessionProvider.get().lookup(record.getSessionKey());
    }

    private void submitTask(String key, Completion completion) {
        this.hub.executor.submit(new KeySubmitTask(this, key, completion));
    }

    /**
     * Records of other types skip key resolution and run the task directly.
     */
    private void dispatch(ExperimentMetaData record, BaseTask baseTask, ErrorMode errorMode) {
        int flag = AttributeBase.flag;
        if (record instanceof MetadataDocument) {
            Set keys;
            try {
                keys = ChannelHub.resolveKeys((MetadataDocument) record, resolveSession(record));
            } catch (ApiException e) {
                Logger.error(ChannelHub.TAG, channelKey, e);
                if (errorMode != ErrorMode.RUN_ON_ERROR) {
                    return;
                }
                baseTask.run();
                return;
            }
            ChannelHub.recordKeys(this.hub, keys);
            // Example: keys {a, b, c} with a already pending leaves {b, c}, so the counter starts
            // at 2 and two fetches are submitted.
            Set missingKeys = new HashSet(keys);
            missingKeys.removeAll(this.hub.pending.keySet());
            if (missingKeys.isEmpty()) {
                baseTask.run();
                if (flag == 0) {
                    return;
                }
            }
            // Every callback shares this counter, initialised to the number of missing keys, along
            // with the task and error mode.
            AtomicInteger remaining = new AtomicInteger(missingKeys.size());
            for (String key : (Set<String>) missingKeys) {
                submitTask(key, new PendingKeyCallback(this, remaining, baseTask, errorMode));
                if (flag != 0) {
                    return;
                }
            }
            return;
        }
        baseTask.run();
    }

    @Override
    public void loadRequest(ExperimentMetaData record, BaseTask baseTask) {
        dispatch(record, baseTask, ErrorMode.RUN_ON_ERROR);
    }
}
