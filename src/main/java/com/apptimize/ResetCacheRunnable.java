package com.apptimize;

class ResetCacheRunnable extends LabeledRunnable {
    final CacheHolder cacheHolder;
    ResetCacheRunnable(CacheHolder param1) { 
        this.cacheHolder = param1;
        super();
     }
    public void run() { 
        synchronized (this) {
            cacheHolder.cached = null;
        }
     }
}
