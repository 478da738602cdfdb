/*
 * Records the clock's elapsed time as the timer's last run time under the timer's lock, then runs
 * the wrapped task outside the lock. The timestamp therefore marks the start of the run, and a
 * slow task does not hold the timer.
 */
package com.apptimize;

class TimedRunnable extends LabeledRunnable {
    final TimerHolder timer;
    final ApptimizeClock apptimizeClock;
    final LabeledRunnable runnable;
    TimedRunnable(TimerHolder timer, ApptimizeClock apptimizeClock, LabeledRunnable runnable) { 
        super();
        this.timer = timer;
        this.apptimizeClock = apptimizeClock;
        this.runnable = runnable;
     }
    public void run() { 
        synchronized (timer) {
            timer.lastRunTime = apptimizeClock.elapsedTime();
        }

        runnable.run();
     }
}
