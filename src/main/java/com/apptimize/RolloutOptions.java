package com.apptimize;

/** How RolloutManager places this device: without sampling, and with the standard tier on. */
public class RolloutOptions {
    private final boolean samplingDisabled;
    private final boolean standardEnabled;

    public RolloutOptions(boolean samplingDisabled, boolean standardEnabled) {
        this.samplingDisabled = samplingDisabled;
        this.standardEnabled = standardEnabled;
    }

    public boolean isSamplingDisabled() {
        return samplingDisabled;
    }

    public boolean isStandardEnabled() {
        return standardEnabled;
    }
}
