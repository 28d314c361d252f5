package com.apptimize;

import java.util.Collections;
import java.util.List;

/** Computes the state at the top of the trackers (the preview of the dashboard, else the applied state) and applies it. */
class ScheduleReloadTask extends BaseTask {
    private static int version;
    final ActivityViewTracker tracker;
    final boolean detached;

    ScheduleReloadTask(ActivityViewTracker tracker, boolean detached) {
        this.tracker = tracker;
        this.detached = detached;
    }

    @Override
    public void run() {
        List<Identity> identities = tracker.eventTracker.preview;
        ExperimentSnapshot applied = tracker.listenerHost.getConfig();
        if (identities == null) {
            identities = applied == null ? null : applied.getRecords();
        }
        List<Action> actions = identities == null ? Collections.<Action>emptyList() : Identity.flatten(identities);
        tracker.configurator.setRootState(ViewState.of(actions, ++version));
        for (ViewTracker viewTracker : tracker.getAllTrackers()) {
            viewTracker.refresh(detached);
        }
    }
}
