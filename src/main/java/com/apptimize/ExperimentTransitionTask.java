/*
 * Posts a transition dispatch to the executor under the state manager's tag; that dispatch later
 * reads the from and to snapshots and the change type stored here.
 */
package com.apptimize;

class ExperimentTransitionTask extends BaseTask {
    @Override
    public void run() {
        Executor.execute(StateManager.TAG, new TransitionDispatchTask(this));
    }

    ExperimentTransitionTask(StateManager outer, ExperimentSnapshot from, ExperimentSnapshot to, ChangeType onOtherProcess) {
        this.outer = outer;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    final StateManager outer;
    final ExperimentSnapshot from;
    final ExperimentSnapshot to;
    final ChangeType onOtherProcess;
}
