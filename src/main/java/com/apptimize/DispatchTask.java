/*
 * Runnable wrapper that runs its labeled task through ThreadUtil.runSafely under AsyncTaskRunner's
 * tag.
 */
package com.apptimize;

/**
 * Runs a task submitted to an {@link AsyncTaskRunner}, logging what it throws.
 */
class DispatchTask implements Runnable {
    final AsyncTaskRunner runner;
    final LabeledRunnable task;

    DispatchTask(AsyncTaskRunner runner, LabeledRunnable task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        ThreadUtil.runSafely(AsyncTaskRunner.TAG, task);
    }
}
