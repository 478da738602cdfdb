/*
 * Holds a single static, mutable debug switch that starts false.
 */
package com.apptimize;

/**
 * Global debug switch; off by default.
 */
class GlobalFlags {
    static boolean debugEnabled = false;
}
