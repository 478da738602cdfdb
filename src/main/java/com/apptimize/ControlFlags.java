/*
 * Holds one process-wide mode integer, starting at 0, that is neither final nor volatile.
 */
package com.apptimize;

/**
 * Switch for the control loops; 0 is the normal mode.
 */
class ControlFlags {
    static int mode = 0;
}
