package com.apptimize;

class DispatchRunnable extends LabeledRunnable {
    final Callback callback;
    DispatchRunnable(Callback callback) { 
        super();
        this.callback = callback;
     }
    public void run() { 
        callback.onSuccess();
     }
 }
