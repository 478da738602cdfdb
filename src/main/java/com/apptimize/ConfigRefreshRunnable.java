package com.apptimize;

class ConfigRefreshRunnable extends LabeledRunnable {
    final ViewTracker2 viewTracker;
    ConfigRefreshRunnable(ViewTracker2 param1) { 
        super();
        this.viewTracker = param1;
     }
    public void run() { 
        viewTracker.flush();
     }
}
