/*
 * One method: returns the supplier whose value is the version to attach to a call.
 */
package com.apptimize;

/**
 * Supplies the version that goes with each call.
 */
interface SessionSource {
    Supplier<Long> current();
}
