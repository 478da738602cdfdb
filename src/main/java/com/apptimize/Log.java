package com.apptimize;

/**
 * Debug switch for thread dumps; off by default.
 */
class Log {
    static boolean debugFlag = false;
}
