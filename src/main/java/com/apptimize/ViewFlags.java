/*
 * One mutable static int, shared process-wide, starting at 0.
 */
package com.apptimize;

/**
 * Switch for the view bindings; 0 is the normal mode.
 */
class ViewFlags {
    static int mode = 0;
}
