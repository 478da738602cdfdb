/*
 * Static, mutable flags read elsewhere; every boolean starts false and forcedGroup starts as
 * UNSET.
 */
package com.apptimize;

/**
 * Build-time switches for debugging; all off in a normal build.
 */
class DebugSwitches {
    static boolean debug = false;
    static boolean forceDateFallback = false;
    static boolean loggingEnabled = false;
    static boolean verboseLogging = false;
    static RolloutGroup forcedGroup = RolloutGroup.UNSET;
}
