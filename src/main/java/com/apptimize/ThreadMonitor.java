/*
 * begin records the calling thread's id in the shared static set and starts a new PollThread. end
 * removes the caller's id, then cancels and interrupts that poller. Both use Thread.currentThread,
 * so end must run on the thread that called begin.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the thread that runs an SDK task for an activity: while the task runs, a {@link PollThread}
 * dumps the threads at each interval, so that a stuck task shows up in the diagnostics.
 */
class ThreadMonitor implements NameResolver.TaskMonitor {
    static final String TAG = ThreadMonitor.class.getSimpleName();
    /**
     * Shared by all monitors; being copy-on-write, it can be read and iterated without locking
     * while ids are added and removed.
     */
    static final Set<Long> watchedThreads = new CopyOnWriteArraySet<Long>();

    private final ConfigHolder config;
    private final int intervalMillis;
    private PollThread poller;

    ThreadMonitor(ConfigHolder config, int intervalMillis) {
        this.config = config;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public synchronized void begin(Object task) {
        watchedThreads.add(Thread.currentThread().getId());
        poller = new PollThread(intervalMillis, config);
        poller.start();
    }

    @Override
    public synchronized void end() {
        watchedThreads.remove(Thread.currentThread().getId());
        // An end with no running poller only removes the thread id.
        if (poller != null) {
            poller.cancel();
            poller.interrupt();
            poller = null;
        }
    }
}
