/*
 * A runnable that blocks its thread on a latch, so a worker running it stays occupied until
 * another thread counts the latch down.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Holds the uploader's worker until the worker is resumed. */
class PauseWorkerTask extends LabeledRunnable {
    final EventUploader uploader;
    final CountDownLatch latch;

    PauseWorkerTask(EventUploader uploader, CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Waits for the uploader's handler before blocking on the latch.
        EventUploader.waitForHandler(uploader);
        try {
            // Catching the InterruptedException clears the thread's interrupt status, and it is
            // not set again.
            latch.await();
        } catch (InterruptedException e) {
            // an interrupt simply ends the pause
        }
    }
}
