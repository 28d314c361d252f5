package com.apptimize;

/** The periodic write of an {@link EventBatcher}'s pending records; a failure is reported and the next run tries again. */
class FlushTask extends BaseTask {
    private final AppAgent guard;
    private final EventBatcher batcher;

    FlushTask(AppAgent guard, EventBatcher batcher) {
        this.guard = guard;
        this.batcher = batcher;
    }

    @Override
    public void run() {
        try {
            batcher.flush();
        } catch (RuntimeException e) {
            Logger.error(EventTracker.TAG, e.toString(), e);
            guard.getErrorReporter().report(EventType.EXCEPTION, e);
        }
    }
}
