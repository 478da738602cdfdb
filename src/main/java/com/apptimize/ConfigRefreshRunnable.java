/*
 * Wraps a flush of the screen tracker as a task that can be handed to an executor or handler.
 */
package com.apptimize;

class ConfigRefreshRunnable extends LabeledRunnable {
    final ScreenTracker screenTracker;
    ConfigRefreshRunnable(ScreenTracker screenTracker) { 
        super();
        this.screenTracker = screenTracker;
     }
    public void run() { 
        screenTracker.flush();
     }
}
