package com.apptimize;

class ConnectionResetRunnable extends LabeledRunnable {
    final RefreshTask refreshTask;
    ConnectionResetRunnable(RefreshTask refreshTask) { 
        super();
        this.refreshTask = refreshTask;
     }
    public void run() { 
        synchronized (this) {
            refreshTask.outer.activeConnection = null;
            refreshTask.outer.reconnect();
        }
     }
}
