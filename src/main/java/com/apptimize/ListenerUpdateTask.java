package com.apptimize;

/** Sets the app's experiment-run listener; SetListenerTask does it on the worker thread. */
final class ListenerUpdateTask extends BaseTask {
    final Apptimize.OnExperimentRunListener val$l;

    ListenerUpdateTask(Apptimize.OnExperimentRunListener l) {
        this.val$l = l;
    }

    @Override
    public void run() {
        TaskScheduler.submit(new SetListenerTask(this));
    }
}
