package com.apptimize;

class ConnectionResetRunnable extends LabeledRunnable {
    final RefreshTask refreshTask;
    ConnectionResetRunnable(RefreshTask param1) { 
        super();
        this.refreshTask = param1;
     }
    public void run() { 
        synchronized (this) {
            refreshTask.outer.activeConnection = null;
            refreshTask.outer.reconnect();
        }
     }
}
