package com.apptimize;

/** Hook of ActivityLifecycleManager: notifyStopped after the hooked Activity method (the activity saves its state as it goes to the background). */
class SaveStateHook extends StopHook {
    SaveStateHook(ActivityLifecycleManager manager) {
        super(manager);
    }
}
