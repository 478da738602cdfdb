/*
 * Holds one mutable static int switch, mode, which starts at 0.
 */
package com.apptimize;

/**
 * Build-time switches; 0 is the normal mode.
 */
class BuildFlags {
    static int mode = 0;
}
