package com.apptimize;

import android.app.Activity;

class ActivityPostRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final Activity expectedActivity;
    ActivityPostRunnable(EventScheduler param1, Activity param2) { 
        super();
        this.scheduler = param1;
        this.expectedActivity = param2;
     }
    public void run() { 
        ThreadUtil.runOn(scheduler.mainHandler, new LabeledRunnable() {
            public void run() { 
                scheduler.attachToActivity(expectedActivity);
         }
     });
     }
 }
