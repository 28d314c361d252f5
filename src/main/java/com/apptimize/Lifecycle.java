package com.apptimize;

// A pre-loader that gets ready for a metadata document before it is applied (e.g. images it names).
interface Lifecycle {
    // New metadata arrives: fetch what it needs, then run the task.
    void loadRequest(ExperimentMetaData metaData, BaseTask onReady);

    // Metadata is re-applied: use what was fetched before, then run the task.
    void resolve(ExperimentMetaData metaData, BaseTask onReady);
}
