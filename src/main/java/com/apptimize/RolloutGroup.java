/*
 * Each group pairs an integer code for storage with a fraction. Codes run from 0 to 7 in
 * declaration order. Only ENABLED has a fraction of 1.0; every other group has 0.0.
 */
package com.apptimize;

/**
 * The SDK's own rollout group on this device, with the code it is stored under and the share of
 * devices it takes in.
 */
public enum RolloutGroup {
    UNSET(0, 0.0),
    DEFAULT(1, 0.0),
    ENABLED(2, 1.0),
    DISABLED(3, 0.0),
    PAUSED(4, 0.0),
    FINAL(5, 0.0),
    STANDBY(6, 0.0),
    PENDING(7, 0.0);

    private final int value;
    private final double fraction;

    RolloutGroup(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
