package com.apptimize;

class ConfigRefreshRunnable extends LabeledRunnable {
    final ScreenTracker viewTracker;
    ConfigRefreshRunnable(ScreenTracker viewTracker) { 
        super();
        this.viewTracker = viewTracker;
     }
    public void run() { 
        viewTracker.flush();
     }
}
