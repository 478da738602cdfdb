/*
 * Clears the holder's cached value; the lock is on this runnable, not on the holder.
 */
package com.apptimize;

class ResetCacheRunnable extends LabeledRunnable {
    final CacheHolder cacheHolder;
    ResetCacheRunnable(CacheHolder cacheHolder) { 
        super();
        this.cacheHolder = cacheHolder;
     }
    public void run() { 
        synchronized (this) {
            cacheHolder.cached = null;
        }
     }
}
