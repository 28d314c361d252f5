package com.apptimize;

/** Registers the app's enrollment listener with the engine, or keeps it for the engine that setup builds. */
final class NotifyEnrollmentWorker extends BaseTask {
    final NotifyEnrollmentTask owner;

    NotifyEnrollmentWorker(NotifyEnrollmentTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.manager != null) {
            Apptimize.manager.addTestEnrollmentChangedListener(owner.listener);
        } else {
            Apptimize.pendingEnrollmentListener = owner.listener;
        }
    }
}
