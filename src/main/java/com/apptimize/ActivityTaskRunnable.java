/*
 * Runs one ActivityTask against a captured activity and brackets the call with begin and end on
 * the optional static NameResolver.taskMonitor.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable extends LabeledRunnable {
    final EventScheduler scheduler;
    final ActivityTask taskToRun;
    final Activity expectedActivity;
    ActivityTaskRunnable(EventScheduler scheduler, ActivityTask taskToRun, Activity expectedActivity) { 
        super();
        this.scheduler = scheduler;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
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
