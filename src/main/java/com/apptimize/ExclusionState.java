/*
 * The two outcomes of exclusion conditions, read by EnrollmentState.
 */
package com.apptimize;

public enum ExclusionState {
    EXCLUDED,
    NOT_EXCLUDED
}
