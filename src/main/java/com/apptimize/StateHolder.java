/*
 * Holds a load state that starts as WAITING and becomes PROCEEDED once proceed is called; nothing
 * here moves it back.
 */
package com.apptimize;

/**
 * A load that waits until it is told to go on.
 */
class StateHolder {
    LoadState state = LoadState.WAITING;

    void proceed() {
        state = LoadState.PROCEEDED;
    }
}
