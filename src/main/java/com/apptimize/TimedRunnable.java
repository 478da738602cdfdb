package com.apptimize;

class TimedRunnable extends LabeledRunnable {
    final TimerHolder timer;
    final ApptimizeClock apptimizeClock;
    final LabeledRunnable runnable;
    TimedRunnable(TimerHolder param1, ApptimizeClock param2, LabeledRunnable param3) { 
        super();
        this.timer = param1;
        this.apptimizeClock = param2;
        this.runnable = param3;
     }
    public void run() { 
        synchronized (timer) {
            timer.lastRunTime = apptimizeClock.elapsedTime();
        }

        runnable.run();
     }
}
