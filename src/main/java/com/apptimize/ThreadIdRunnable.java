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
        manager.mainThreadId.set(Thread.currentThread().getId());
        runnable.run();
    }
}
