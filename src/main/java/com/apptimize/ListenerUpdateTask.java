package com.apptimize;

/** Sets the app's experiment-run listener; SetListenerTask does it on the worker thread. */
final class ListenerUpdateTask extends BaseTask {
    final Apptimize.OnExperimentRunListener listener;

    ListenerUpdateTask(Apptimize.OnExperimentRunListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        TaskScheduler.submit(new SetListenerTask(this));
    }
}
