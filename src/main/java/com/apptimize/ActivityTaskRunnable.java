package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final ActivityAdapter taskToRun;
    final Activity expectedActivity;
    ActivityTaskRunnable(EventScheduler param1, ActivityAdapter param2, Activity param3) { 
        super();
        this.scheduler = param1;
        this.taskToRun = param2;
        this.expectedActivity = param3;
     }
    public void run() {
        try {
            if (NameResolver.taskMonitor != null) {
                NameResolver.taskMonitor.begin(taskToRun);
            }
            taskToRun.onActivity(expectedActivity);
            return;
        }
        finally {
            if (NameResolver.taskMonitor != null) {
                NameResolver.taskMonitor.end();
            }
        }
    }
 }
