package com.apptimize;

// Hears of StateManager's results and of each change of the applied ExperimentSnapshot.
interface ResultsListener {
    void onResultsUpdated(ExperimentSpec current, Config results);

    void onTransition(ExperimentSnapshot from, ExperimentSnapshot to, ChangeType reason);
}
