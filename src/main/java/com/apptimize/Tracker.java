package com.apptimize;

// Holds the SDK parameters (TestConfig) that the applied metadata gives.
class Tracker {
    private volatile TestConfig config = TestConfig.DEFAULTS;

    void update(TestConfig newConfig) {
        config = newConfig;
    }

    TestConfig getConfig() {
        return config;
    }
}
