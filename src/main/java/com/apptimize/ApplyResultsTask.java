/*
 * Applies a new experiment spec and metadata unless a newer snapshot for this client already
 * exists. It compares the current snapshot's timestamp with this task's sequence number. It then
 * stores the new spec as current and passes the update, with the evaluation context stamped with
 * that sequence number, to the state manager.
 */
package com.apptimize;

import java.util.Set;

class ApplyResultsTask extends BaseTask {
    final BaseTask completionCallback;

    final EvalContext filterState;

    final MetadataDocument newMetaData;

    final Set variantsForced;

    final Config previousResultsV3;

    final ExperimentSpec newMetaMetaData;

    /**
     * Used both to decide whether the update is stale and as the timestamp given to the evaluation
     * context.
     */
    final int sequenceNumber;

    final StateManager stateManager;

    ApplyResultsTask(final StateManager stateManager, final int sequenceNumber,
     final ExperimentSpec newMetaMetaData,
     final MetadataDocument newMetaData,
     final Config previousResultsV3,
     final Set variantsForced,
     final EvalContext filterState,
     BaseTask completionCallback) {
        this.stateManager = stateManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        final ExperimentSpec currentSnapshot = stateManager.getCurrentSnapshot();

        // skip when a newer snapshot with the same id is already current
        if (currentSnapshot != null) {
            final long currentHighWatermark = currentSnapshot.getMetaData().getTimestamp();
            // Strictly greater: with a current timestamp of 12 and a sequence number of 12 the
            // update is still applied, while 13 skips it.
            if ( currentHighWatermark > sequenceNumber ) {
                final String projectId = currentSnapshot.getKey();
                if (projectId != null && ClientIdProvider.getId().equals(projectId)) {
                    // Returning here also skips the completion callback, so callers waiting on it
                    // are not notified for stale updates.
                    return;
                }
            }
        }

        // Written before processUpdate runs, so any getCurrentSnapshot call made during processing
        // already returns the new spec.
        stateManager.current.write(newMetaMetaData);
        stateManager.processUpdate(newMetaData, previousResultsV3,
                newMetaMetaData, variantsForced,
                filterState.withTimestamp(sequenceNumber));
        // The callback is optional here and may be null.
        if (completionCallback != null) completionCallback.run();
    }
}
