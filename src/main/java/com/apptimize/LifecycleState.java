/*
 * Seven lifecycle states that two trackers share in a single enum.
 */
package com.apptimize;

/**
 * States of the lifecycle trackers: IDLE, PENDING and ACTIVE for ForegroundTracker; INITIAL, STARTED, STOPPING and
 * STOPPED for ActivityTracker.
 */
enum LifecycleState {
    IDLE,
    PENDING,
    ACTIVE,
    INITIAL,
    STARTED,
    STOPPING,
    STOPPED
}
