package com.apptimize;

import android.app.Activity;

class ActivityPostRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final Activity expectedActivity;
    ActivityPostRunnable(EventScheduler param1, Activity param2) { 
        this.scheduler = param1;
        this.expectedActivity = param2;
        super();
     }
    public void run() { 
        ThreadUtil.runOn(scheduler.mainHandler, new LabeledRunnable() {
            public void run() { 
                scheduler.attachToActivity(expectedActivity);
         }
     });
     }
 }
