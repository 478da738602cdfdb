package com.apptimize;

class DispatchRunnable extends LabeledRunnable {
    final Callback callback;
    DispatchRunnable(Callback param1) { 
        this.callback = param1;
        super();
     }
    public void run() { 
        callback.dispatch();
     }
 }
