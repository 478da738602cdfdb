/*
 * A single static boolean shared by the whole process; it starts as false.
 */
package com.apptimize;

/**
 * Debug switch for thread dumps; off by default.
 */
class ThreadDumpFlags {
    static boolean debugFlag = false;
}
