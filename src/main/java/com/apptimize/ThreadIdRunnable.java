/*
 * Wraps a LabeledRunnable so that the id of the thread executing it is stored in the manager's
 * workerThreadId.
 */
package com.apptimize;

class ThreadIdRunnable implements Runnable {
    final ApptimizeManager manager;
    final LabeledRunnable runnable;

    ThreadIdRunnable(ApptimizeManager manager, LabeledRunnable runnable) {
        this.manager = manager;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The id is set first, so code inside runnable.run already sees the current thread's id.
        manager.workerThreadId.set(Thread.currentThread().getId());
        runnable.run();
    }
}
