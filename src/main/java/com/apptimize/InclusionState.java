/*
 * Two states: included or not included.
 */
package com.apptimize;

public enum InclusionState {
    INCLUDED,
    NOT_INCLUDED
}
