package com.apptimize;

class AdapterViewRefreshRunnable extends LabeledRunnable {
    final AdapterViewTracker adapterViewTracker;
    final AdapterViewNode adapterViewNode;
    AdapterViewRefreshRunnable(AdapterViewTracker param1, AdapterViewNode param2) { 
        super();
        this.adapterViewTracker = param1;
        this.adapterViewNode = param2;
     }
    public void run() { 
        adapterViewNode.refresh();
     }
}
