package com.apptimize;

class EmptyCallbackTask extends BaseTask {
    @Override
    public void run() {
    }

    EmptyCallbackTask(ExperimentManager outer) {
        this.outer = outer;
    }

    final ExperimentManager outer;
}
