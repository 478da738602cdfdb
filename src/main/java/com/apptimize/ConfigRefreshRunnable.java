package com.apptimize;

class ConfigRefreshRunnable extends LabeledRunnable {
    final ViewTracker2 viewTracker;
    ConfigRefreshRunnable(ViewTracker2 param1) { 
        this.viewTracker = param1;
        super();
     }
    public void run() { 
        viewTracker.flush();
     }
}
