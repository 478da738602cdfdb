/*
 * Clears the reconnect task's active connection and then calls reconnect. The lock is on this
 * runnable, so it only excludes other runs of the same instance.
 */
package com.apptimize;

class ConnectionResetRunnable extends LabeledRunnable {
    final ReconnectTask reconnectTask;
    ConnectionResetRunnable(ReconnectTask reconnectTask) { 
        super();
        this.reconnectTask = reconnectTask;
     }
    public void run() { 
        synchronized (this) {
            reconnectTask.connection.activeConnection = null;
            reconnectTask.connection.reconnect();
        }
     }
}
