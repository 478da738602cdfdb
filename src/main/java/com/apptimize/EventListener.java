/*
 * One callback, called when the manager flushes.
 */
package com.apptimize;

/**
 * Told when the manager flushes, as the app pauses.
 */
interface EventListener {
    void onFlush();
}
