/*
 * Single-method interface for objects that can be stopped.
 */
package com.apptimize;

public interface Stoppable {
    void stop();
}
