package com.apptimize;

/** The engine's enabled switch, which storage use and the metadata wait at setup follow. */
final class SettingsSnapshot {
    static int mode;
    private volatile boolean enabled = true;

    SettingsSnapshot(SettingsStore bus) {
    }

    boolean isEnabled() {
        return enabled;
    }

    boolean isStorageEnabled() {
        return enabled;
    }

    boolean isWaitEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
