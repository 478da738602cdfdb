/*
 * Wraps another runnable so that, when this one runs, the wrapped one is submitted to the
 * scheduler instead of being run in place.
 */
package com.apptimize;

class DeferredRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final LabeledRunnable runnable;
    DeferredRunnable(EventScheduler scheduler, LabeledRunnable runnable) { 
        super();
        this.scheduler = scheduler;
        this.runnable = runnable;
     }
    public void run() { 
        scheduler.execute(runnable);
     }
}
