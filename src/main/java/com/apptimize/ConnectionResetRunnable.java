package com.apptimize;

class ConnectionResetRunnable extends LabeledRunnable {
    final RefreshTask refreshTask;
    ConnectionResetRunnable(RefreshTask param1) { 
        this.refreshTask = param1;
        super();
     }
    public void run() { 
        synchronized (this) {
            refreshTask.owner.activeConnection = null;
            refreshTask.owner.reconnect();
        }
     }
}
