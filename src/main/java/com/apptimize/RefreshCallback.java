package com.apptimize;

/** After StateManager re-ran targeting: DataStore records the outcome and syncs, then the caller's callback runs. */
final class RefreshCallback extends BaseTask {
    final DataStore outer;
    final boolean attributesChanged;
    final Config config;
    final BaseTask callback;

    RefreshCallback(DataStore outer, boolean attributesChanged, Config config, BaseTask callback) {
        this.outer = outer;
        this.attributesChanged = attributesChanged;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        outer.handleSyncResponse(attributesChanged, config);
        if (callback != null) {
            callback.run();
        }
    }
}
