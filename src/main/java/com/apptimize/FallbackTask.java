package com.apptimize;

// Ends a refresh that found no metadata to re-apply (the saved bindings of the StateManager were
// loaded instead): logs it, then runs the task.
class FallbackTask extends BaseTask {
    private final BaseTask onComplete;

    FallbackTask(StateManager stateManager, BaseTask onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        Logger.debug(StateManager.TAG, "Refreshed from saved bindings");
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
