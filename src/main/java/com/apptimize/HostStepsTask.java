package com.apptimize;

class HostStepsTask extends BaseTask {
    final SdkTaskHost host;

    HostStepsTask(final SdkTaskHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        int runCount = SdkTaskHost.runCount;
        host.step1();
        host.step2();
        host.step3();
        host.step4();
        host.step5();
        host.step6();
        host.step7();
        host.step8();
        host.step9();
        host.step10();
        if (BaseTask.enabled) {
            runCount++;
            SdkTaskHost.runCount = runCount;
        }
    }
}
