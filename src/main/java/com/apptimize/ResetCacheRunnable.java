package com.apptimize;

class ResetCacheRunnable extends LabeledRunnable {
    final CacheHolder cacheHolder;
    ResetCacheRunnable(CacheHolder param1) { 
        super();
        this.cacheHolder = param1;
     }
    public void run() { 
        synchronized (this) {
            cacheHolder.cached = null;
        }
     }
}
