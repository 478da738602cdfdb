package com.apptimize;

class AdapterViewRefreshRunnable extends LabeledRunnable {
    final AdapterViewTracker adapterViewTracker;
    final AdapterViewNode adapterViewNode;
    AdapterViewRefreshRunnable(AdapterViewTracker adapterViewTracker, AdapterViewNode adapterViewNode) { 
        super();
        this.adapterViewTracker = adapterViewTracker;
        this.adapterViewNode = adapterViewNode;
     }
    public void run() { 
        adapterViewNode.refresh();
     }
}
