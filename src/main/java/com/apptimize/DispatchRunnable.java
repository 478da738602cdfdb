package com.apptimize;

class DispatchRunnable extends LabeledRunnable {
    final Callback callback;
    DispatchRunnable(Callback param1) { 
        super();
        this.callback = param1;
     }
    public void run() { 
        callback.onSuccess();
     }
 }
