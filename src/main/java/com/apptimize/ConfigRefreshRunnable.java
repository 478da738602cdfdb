package com.apptimize;

class ConfigRefreshRunnable extends LabeledRunnable {
    final ViewTracker2 viewTracker;
    ConfigRefreshRunnable(ViewTracker2 viewTracker) { 
        super();
        this.viewTracker = viewTracker;
     }
    public void run() { 
        viewTracker.flush();
     }
}
