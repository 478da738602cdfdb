package com.apptimize;

class StateCheckRunnable extends LabeledRunnable {
    final StateHolder stateHolder;
    StateCheckRunnable(StateHolder param1) { 
        super();
        this.stateHolder = param1;
     }
    public void run() {
        synchronized (stateHolder) {
            if (stateHolder.state == LoadState.WAITING) {
                stateHolder.proceed();
            }
        }
    }
}
