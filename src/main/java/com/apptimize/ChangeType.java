package com.apptimize;

// Why the applied ExperimentSnapshot changed.
enum ChangeType {
    BINDINGS_APPLIED,
    FROM_DISK
}
