package com.apptimize;

/** The kind of a tracked event: its key, and the prefix of its v3 metric counters. */
public enum ActionKey {
    a, b, c, f, j, m;

    public String getKey() {
        return name();
    }

    String getV3Prefix() {
        return getKey() + '.';
    }
}
