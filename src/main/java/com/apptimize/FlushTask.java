/*
 * Runs the runner's task after setting its forced flag under the runner's lock, so the flag is
 * already set when the task starts.
 */
package com.apptimize;

/**
 * Runs the task of a {@link DebouncedRunner} when its delay is over, so that it can be scheduled again.
 */
class FlushTask implements Runnable {
    final DebouncedRunner runner;

    FlushTask(DebouncedRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        // Taking runner.lock makes the write visible to code that reads forced under the same
        // lock.
        synchronized (runner.lock) {
            runner.forced = true;
        }
        runner.task.run();
    }
}
