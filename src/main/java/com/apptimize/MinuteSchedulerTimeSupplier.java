/*
 * A supplier of the current wall-clock time in milliseconds, read fresh from
 * System.currentTimeMillis on every get.
 */
package com.apptimize;

/**
 * The version of a {@link MinuteScheduler}'s state: the time of the call.
 */
class MinuteSchedulerTimeSupplier implements Supplier<Long> {
    final MinuteScheduler scheduler;

    MinuteSchedulerTimeSupplier(MinuteScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Long get() {
        return System.currentTimeMillis();
    }
}
