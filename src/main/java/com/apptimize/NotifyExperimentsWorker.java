package com.apptimize;

/** Registers the app's experiments-processed listener with the engine, or keeps it for the engine that setup builds. */
final class NotifyExperimentsWorker extends BaseTask {
    final NotifyExperimentsTask owner;

    NotifyExperimentsWorker(NotifyExperimentsTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.manager != null) {
            Apptimize.manager.addExperimentsProcessedListener(owner.listener);
        } else {
            Apptimize.pendingProcessedListeners.add(owner.listener);
        }
    }
}
