package com.apptimize;

/**
 * The version of a {@link MinuteScheduler}'s state: the time of the call.
 */
class MinuteSchedulerCounter implements Supplier<Long> {
    final MinuteScheduler scheduler;

    MinuteSchedulerCounter(MinuteScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Long get() {
        return System.currentTimeMillis();
    }
}
