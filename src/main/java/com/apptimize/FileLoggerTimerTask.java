/*
 * Timer task that bumps FileLogger's shared poll counter and then logs the session state on each
 * run.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * Runs each second once the debug log is set up: counts the polls and logs the session's state.
 */
class FileLoggerTimerTask extends TimerTask {
    @Override
    public void run() {
        FileLogger.pollCount++;
        FileLogger.logSessionInfo();
    }
}
