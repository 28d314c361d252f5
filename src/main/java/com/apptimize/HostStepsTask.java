/*
 * Runs a fixed sequence of host start-up steps and, when the base task flag is set, bumps a shared
 * run counter.
 */
package com.apptimize;

class HostStepsTask extends BaseTask {
    final SdkTaskHost host;

    HostStepsTask(final SdkTaskHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Read before the steps run and written back afterwards, so any change to runCount made
        // during the steps is overwritten.
        int runCount = SdkTaskHost.runCount;
        // An exception from any step stops the later steps and the counter update.
        host.addPendingListener();
        host.bindService();
        host.startPolling();
        host.enableDashboardLink();
        host.checkDebugMode();
        host.startWatchdog();
        host.initRolloutTier();
        host.configureLogSwitch();
        host.reportInstallOrUpdate();
        host.logRuntimeInfo();
        if (BaseTask.enabled) {
            runCount++;
            SdkTaskHost.runCount = runCount;
        }
    }
}
