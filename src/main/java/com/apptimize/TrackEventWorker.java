package com.apptimize;

/** Hands TrackEventTask's call to the engine once the SDK is set up. */
final class TrackEventWorker extends BaseTask {
    final TrackEventTask owner;

    TrackEventWorker(TrackEventTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.manager == null) {
            Logger.error(Apptimize.logTag, owner.eventName);
        } else if (owner.eventName != null) {
            Apptimize.manager.recordNumber(owner.eventName, owner.value);
        }
    }
}
