/*
 * Background thread that runs an Android message Looper. create starts the thread and then blocks
 * on a one-count latch, which run releases only after storing its looper, so getLooper is meant to
 * be read after create returns. run then stays inside Looper.loop.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {
    private static final String logTag = LooperThread.class.getSimpleName();
    private static final String[] strings = {"", ""};
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    private Looper looper;

    public static LooperThread create() {
        LooperThread thread = new LooperThread();
        thread.startAndWait();
        return thread;
    }

    private LooperThread() {
        super(strings[1]);
    }

    public Looper getLooper() {
        return looper;
    }

    private void startAndWait() {
        start();
        try {
            readyLatch.await();
        } catch (InterruptedException e) { /* ignore */ }
        Logger.info(logTag, strings[0] + looper);
    }

    @Override
    public void run() {
        Looper.prepare();
        // The looper is stored before the latch is released, so the waiting caller reads it only
        // after it is set.
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }
}
