/*
 * Logs a debug message, then collects a record for each active experiment id and passes the ids
 * and records to the event store.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DebugLogTask extends BaseTask {
    final private static String logPrefix;
    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\007\140\015\024\134".charAt(t % 5));
        }
        logPrefix = new String(k).intern();
    }


    final String debugMessage;

    final DataStore manager;

    DebugLogTask(final DataStore m, final String debugMessage) {
        this.manager = m;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        int mode = AttributeBase.mode;
        Logger.debug(DataStore.TAG, (new StringBuilder()).append(logPrefix)
                .append(debugMessage).toString());
        // Holds the records in the same order as the ids they came from.
        List relevantServerAB = new LinkedList();
        for (Iterator iterator = manager.getActiveExperimentIds().iterator(); iterator
                .hasNext();) {
            // Each element of the active id collection must be a Long, or this cast throws.
            long id = ((Long) iterator.next()).longValue();
            relevantServerAB.add(manager.toRecord(id));
            // When mode is non-zero only the first id gets a record.
            if (mode != 0) {
                break;
            }
        }

        // The id collection is fetched again here rather than reused from the loop.
        manager.eventStore.update(manager.getActiveExperimentIds(),
                relevantServerAB);
    }
}
