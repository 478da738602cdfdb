/*
 * Under the holder's lock, this proceeds only if the state is still WAITING, so a repeat run, or a
 * run after the state has moved on, does nothing.
 */
package com.apptimize;

class StateCheckRunnable extends LabeledRunnable {
    final StateHolder stateHolder;
    StateCheckRunnable(StateHolder stateHolder) { 
        super();
        this.stateHolder = stateHolder;
     }
    public void run() {
        synchronized (stateHolder) {
            if (stateHolder.state == LoadState.WAITING) {
                stateHolder.proceed();
            }
        }
    }
}
