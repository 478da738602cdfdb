/*
 * A static int shared across the package. It starts at 0, and nothing here changes it.
 */
package com.apptimize;

/**
 * Switch for loops over stacks; 0 is the normal mode.
 */
class LoopGuard {
    static int value = 0;
}
