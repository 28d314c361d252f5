/*
 * Does no work of its own: running it posts a ForEachResultsTask that wraps this task to the
 * executor under the state manager's tag.
 */
package com.apptimize;

class ResultsUpdateTask extends BaseTask {
    final Config newResultsV3;

    final StateManager stateManager;

    ResultsUpdateTask(final StateManager stateManager, final Config newResultsV3) {
        this.stateManager = stateManager;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        Executor.post(StateManager.TAG, new ForEachResultsTask(this));
    }
}
