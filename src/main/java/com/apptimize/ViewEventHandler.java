/*
 * Callback-registration interface: handle gives the source a listener to notify.
 */
package com.apptimize;

/**
 * A source of fragment and object events that accepts a listener for them.
 */
interface ViewEventHandler {
    void handle(ViewEventListener listener);
}
