/*
 * Two mutable static fields, shared across the process and set without synchronization.
 */
package com.apptimize;

/**
 * Package lookups left before one fails (0: none fails), and the switch for the external cache folder.
 */
class RetryCounter {
    static int remaining = 0;
    static boolean externalEnabled = false;
}
