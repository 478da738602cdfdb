package com.apptimize;

class DeferredRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final LabeledRunnable runnable;
    DeferredRunnable(EventScheduler param1, LabeledRunnable param2) { 
        super();
        this.scheduler = param1;
        this.runnable = param2;
     }
    public void run() { 
        scheduler.execute(runnable);
     }
}
