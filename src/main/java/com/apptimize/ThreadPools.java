/*
 * Holds the SDK's shared executors as static fields created once, at class load; background is the
 * same object as executor, so work sent through either name shares one pool.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's shared threads.
 */
class ThreadPools {
    static final ExecutorService executor = new ThreadPoolProvider().get();
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    static final Executor background = executor;
}
