/*
 * Builds a new executor on each call to get, sized to the processor count plus one.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a thread pool
 *
 */
class ThreadPoolProvider extends ThreadSafeSupplier<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor get() {
        int cores = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are both cores + 1, for example 5 threads on 4 cores. The
        // unbounded queue holds extra tasks, and because core timeout is allowed, idle threads end
        // after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores + 1, cores + 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
