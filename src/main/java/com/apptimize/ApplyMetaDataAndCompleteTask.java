/*
 * Hands one set of experiment state to the state manager and then signals completion, all in a
 * single run. The manager decides through applyIfNewer whether the data replaces what it holds,
 * and the callback runs afterwards whatever that decision was.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetaDataAndCompleteTask extends BaseTask {
    /**
     * Set once during class initialization and used as the debug line written at the start of
     * run().
     */
    final private static String logMessage;
    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\040\074\173\106\063".charAt(t % 5));
        }
        logMessage = new String(k).intern();
    }


    /**
     * Must be non-null, because run() calls it without a check.
     */
    final BaseTask completionCallback;

    final EvalContext filterState;

    final ExperimentMetaData metaData;

    final Set variantsForced;

    final Config resultsV3;

    final ExperimentSpec metaMetaData;

    final StateManager stateManager;

    ApplyMetaDataAndCompleteTask(final StateManager stateManager,
     final ExperimentMetaData metaData,
     final Config resultsV3,
     final ExperimentSpec metaMetaData,
     final Set variantsForced,
     final EvalContext filterState,
     BaseTask completionCallback) {
        this.stateManager = stateManager;
        this.metaData = metaData;
        this.resultsV3 = resultsV3;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        // Logging comes first, so the message appears even if applyIfNewer throws.
        Logger.debug(StateManager.TAG, logMessage);
        stateManager.applyIfNewer(metaData, resultsV3, metaMetaData,
                variantsForced, filterState);
        // Runs on the same thread straight after applyIfNewer returns, so the callback sees the
        // state it left behind.
        completionCallback.run();
    }
}
