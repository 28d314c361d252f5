package com.apptimize;

import java.util.List;

/** The images of a dashboard preview are loaded: unless a newer load started, the preview is shown. */
class ConfigLoadCallback extends BaseTask {
    final ActivityViewTracker tracker;
    final int id;
    final List<Identity> identities;

    ConfigLoadCallback(ActivityViewTracker tracker, int id, List<Identity> identities) {
        this.tracker = tracker;
        this.id = id;
        this.identities = identities;
        tracker.eventTracker.latestLoad = id;
    }

    @Override
    public void run() {
        if (tracker.eventTracker.latestLoad == id) {
            tracker.eventTracker.preview = identities;
            tracker.reloadAll();
        }
    }
}
