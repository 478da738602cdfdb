package com.apptimize;

class ThreadIdRunnable implements Runnable {
    final SdkManager manager;
    final LabeledRunnable runnable;

    ThreadIdRunnable(SdkManager manager, LabeledRunnable runnable) {
        this.manager = manager;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        manager.mainThreadId.set(Thread.currentThread().getId());
        runnable.run();
    }
}
