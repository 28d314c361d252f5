package com.apptimize;

/** Hands the enrollment changes between two states to DataStore's enrollment listener. */
final class SnapshotDiffCallback implements EnrollmentNotifier {
    private final DataStore dataStore;

    SnapshotDiffCallback(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onEnrolled(Experiment experiment) {
        dataStore.notifyEnrolled(experiment);
    }

    @Override
    public void onUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason reason) {
        dataStore.notifyUnenrolled(experiment, reason);
    }
}
