package com.apptimize;

/** Re-runs DataStore's targeting when the targeting groups change. */
final class GroupStoreListener {
    private final DataStore dataStore;

    GroupStoreListener(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    void onGroupsChanged() {
        dataStore.notifyEnrollmentChanged(GroupStore.class.getSimpleName());
    }
}
