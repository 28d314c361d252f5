/*
 * Shuts down the shared worker and then the manager's data store, stops the manager's callbacks
 * and resets its settings. Each part is skipped when null, so the task can run on partly set-up
 * state.
 */
package com.apptimize;

final class ResetStateTask extends BaseTask {
    ResetStateTask() {
    }

    @Override
    public void run() {
        if (Apptimize.worker != null) {
            Apptimize.worker.shutdown();
        }
        if (Apptimize.manager != null) {
            if (Apptimize.manager.getDataStore() != null) {
                Apptimize.manager.getDataStore().shutdown();
            }
            ChangeListener callbacks = Apptimize.manager.getCallbacks();
            if (callbacks != null) {
                callbacks.stop();
            }
            ClientManager settings = Apptimize.manager.getSettings();
            if (settings != null) {
                settings.reset();
            }
        }
    }
}
