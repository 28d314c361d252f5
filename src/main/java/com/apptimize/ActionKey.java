package com.apptimize;

/**
 * The kind of a tracked event. The key is what the event records and the dashboard link carry;
 * the v3 prefix namespaces the metric counters of the kind.
 */
public enum ActionKey {
    a, b, c, d, e, f, g, h, i, j, k, l, m;

    public String getKey() {
        return name();
    }

    String getV3Prefix() {
        return getKey() + '.';
    }
}
