/*
 * Calls onSuccess on the wrapped callback, on whatever thread runs it.
 */
package com.apptimize;

class SuccessCallbackRunnable extends LabeledRunnable {
    final Callback callback;
    SuccessCallbackRunnable(Callback callback) { 
        super();
        this.callback = callback;
     }
    public void run() { 
        callback.onSuccess();
     }
 }
