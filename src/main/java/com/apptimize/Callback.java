/*
 * Listener that reports the outcome of some work through onSuccess or onFailure, neither of which
 * carries data.
 */
package com.apptimize;

/**
 * Told when a piece of work has finished.
 */
public interface Callback {
    void onSuccess();

    void onFailure();
}
