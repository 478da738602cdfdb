/*
 * A runnable that calls scheduleSave on the scheduler it holds. When that happens depends on
 * whoever queues the runnable.
 */
package com.apptimize;

/**
 * Runs a minute after the {@link MinuteScheduler} is made: asks it to schedule a save.
 */
class MinuteTask implements Runnable {
    final MinuteScheduler scheduler;

    MinuteTask(MinuteScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.scheduleSave();
    }
}
