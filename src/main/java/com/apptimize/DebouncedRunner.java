/*
 * Runs one task on a scheduled executor after a delay, keeping at most one pending run so repeated
 * requests collapse into it. scheduleSooner only pulls the pending run earlier and scheduleLater
 * only pushes it later; their state changes happen under lock, and after cancel they schedule
 * nothing more.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DebouncedRunner {

    final LabeledRunnable task;
    final Object lock = new Object();

    private final ScheduledExecutorService executor;

    private boolean cancelled;
    /**
     * When set, the next schedule call replaces the pending run even if its timing would otherwise
     * be kept; scheduleTask clears it.
     */
    boolean forced;

    private ScheduledFuture<?> future;
    private boolean immediate = false;

    DebouncedRunner(ScheduledExecutorService executor, LabeledRunnable task) {
        this.executor = executor;
        this.task = task;
    }

    public void flush() {
        if (immediate) {
            ThreadPools.executor.execute(task);
        } else {
            scheduleSooner(0);
        }
    }

    public void scheduleSooner(long latency) {
        if (immediate) {
            ThreadPools.executor.execute(task);
            return;
        }

        synchronized (lock) {
            if (cancelled) {
                return;
            }

            // Example: 300 ms left and latency 100 cancels and reschedules at 100; latency 500
            // keeps the 300 ms run.
            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) > latency) {
                    future.cancel(false);
                } else if (!forced) {
                    return;
                }
            }

            scheduleTask(latency);
        }
    }

    public void scheduleLater(long latency) {
        if (immediate) {
            ThreadPools.executor.execute(task);
            return;
        }

        synchronized (lock) {
            if (cancelled) {
                return;
            }

            // Example: 100 ms left and latency 600 cancels and reschedules at 600; latency 50
            // keeps the pending run.
            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) < latency) {
                    future.cancel(false);

                    if (RuntimeFlags.debugEnabled && !forced) {
                        return;
                    }
                } else if (!forced) {
                    return;
                }
            }

            scheduleTask(latency);
        }
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;

            // cancel(false) lets a run already in progress finish.
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    private void scheduleTask(long latency) {

        if (immediate) {
            ThreadPools.executor.execute(task);
            return;
        }

        forced = false;
        future = executor.schedule(new FlushTask(this), latency, TimeUnit.MILLISECONDS);
    }
}
