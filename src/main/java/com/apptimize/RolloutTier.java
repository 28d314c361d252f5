package com.apptimize;

/** SDK rollout tiers: the value the override file may hold and the share of uuids a tier takes. */
enum RolloutTier {
    NOT_SET(-1, 0.0),
    INITIAL(0, 0.0),
    STANDARD(1, 0.9),
    EXCLUDED(2, 0.0),
    EXTENDED(3, 0.1),
    ALTERNATE(4, 0.05);

    private final int value;
    private final double fraction;

    RolloutTier(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
