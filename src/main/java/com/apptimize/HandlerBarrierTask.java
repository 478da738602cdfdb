/*
 * Releases a latch when it runs, so a caller that posts this task and then waits on the latch
 * stays blocked until the handler reaches it.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Runs on the handler thread once the work posted before it has run. */
class HandlerBarrierTask extends LabeledRunnable {
    final EventUploader uploader;
    final CountDownLatch latch;

    HandlerBarrierTask(EventUploader uploader, CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
