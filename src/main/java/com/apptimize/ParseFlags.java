/*
 * A static int shared across the package, starting at 0.
 */
package com.apptimize;

/**
 * Switch for the parsers; 0 is the normal mode.
 */
class ParseFlags {
    static int mode = 0;
}
