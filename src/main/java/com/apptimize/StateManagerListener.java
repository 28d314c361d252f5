package com.apptimize;

/** DataStore's view of StateManager: new results update the stores, a new state tells the enrollment listener. */
final class StateManagerListener implements ResultsListener {
    private final DataStore dataStore;

    StateManagerListener(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onResultsUpdated(ExperimentSpec current, Config results) {
        dataStore.updateFromSpec(current == null, results);
    }

    @Override
    public void onTransition(ExperimentSnapshot from, ExperimentSnapshot to, ChangeType reason) {
        dataStore.diffConfigs(from, to);
    }
}
