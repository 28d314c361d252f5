/*
 * Calls the experiment-run listener with the experiment's name, its variant's name and whether
 * this is the first run.
 */
package com.apptimize;

class ExperimentRunNotifyTask extends BaseTask {
    final DataStore manager;

    final boolean firstRun;

    /**
     * Must be non-null, because run() calls it without a check.
     */
    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;

    final Experiment abVariant;

    ExperimentRunNotifyTask(final DataStore m, final Apptimize.OnExperimentRunListener callback, final Experiment abVariant, final boolean firstRun) {
        this.manager = m;
        this.onExperimentRunListenerCopy = callback;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onExperimentRunListenerCopy.onExperimentRun(abVariant.getName(), abVariant.getVariantName(),
                firstRun);
    }
}
