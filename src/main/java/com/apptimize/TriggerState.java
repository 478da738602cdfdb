/*
 * Enum with exactly two constants, ACTIVE then INACTIVE, in that ordinal order.
 */
package com.apptimize;

public enum TriggerState {
    ACTIVE,
    INACTIVE
}
