package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's context: the parts that the SDK's classes reach through one another.
 */
class ConfigHolder {
    public volatile boolean ready = false;

    public LabeledRunnable config;

    ApptimizeManager manager;
    EventTracker eventTracker;
    ApptimizeClock clock = new ApptimizeClock();

    ConfigHolder(LabeledRunnable config) {
        this.config = config;
    }

    /** The manager that runs the SDK's work and its named calls. */
    ApptimizeManager getManager() {
        return manager;
    }

    /** Records the SDK's diagnostics and errors. */
    EventTracker getEventTracker() {
        return eventTracker;
    }

    /** The thread that debounced and delayed SDK work runs on. */
    ScheduledExecutorService getScheduler() {
        return ThreadPools.scheduler;
    }

    ApptimizeClock getClock() {
        return clock;
    }

    // storage-events

    // server

    // config-vars

    // activities-editor

    // views

    // diagnostics
}
