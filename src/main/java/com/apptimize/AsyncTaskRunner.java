/*
 * Hands each LabeledRunnable to the ExecutorService given at construction, wrapped in a
 * DispatchTask that also holds this runner.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

public class AsyncTaskRunner {

    static final String TAG = AsyncTaskRunner.class.getSimpleName();

    private final ExecutorService executor;

    public AsyncTaskRunner(ExecutorService executor) {
        this.executor = executor;
    }

    public void submit(LabeledRunnable task) {
        executor.submit(new DispatchTask(this, task));
    }
}
