/*
 * When run, this posts a second task to the scheduler's main handler through ThreadUtil.runOn, and
 * that task attaches the scheduler to the activity captured at construction, so the attach happens
 * on the handler's thread rather than the caller's.
 */
package com.apptimize;

import android.app.Activity;

class ActivityPostRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final Activity expectedActivity;
    ActivityPostRunnable(EventScheduler scheduler, Activity expectedActivity) { 
        super();
        this.scheduler = scheduler;
        this.expectedActivity = expectedActivity;
     }
    public void run() { 
        ThreadUtil.runOn(scheduler.mainHandler, new LabeledRunnable() {
            public void run() { 
                scheduler.attachToActivity(expectedActivity);
         }
     });
     }
 }
