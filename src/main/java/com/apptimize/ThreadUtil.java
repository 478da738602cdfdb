/*
 * Runs tasks so that nothing they throw escapes. post wraps the task in a LabeledRunnable that
 * calls runSafely, and queues it on a Handler bound to the main looper, where it runs later in
 * posting order.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on a given thread, logging what it throws.
 */
class ThreadUtil {
    static void runSafely(String tag, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable thrown) {
            // Catches Throwable, errors included, so a failing task can't take down the main
            // thread; the log names the task through NameResolver.
            Logger.error(tag, NameResolver.nameOf(runnable), thrown);
        }
    }

    /** Runs the work on the main thread. */
    static void post(final String tag, final Runnable runnable) {
        runOn(new Handler(Looper.getMainLooper()), new LabeledRunnable() {
            public void run() {
                runSafely(tag, runnable);
            }
        });
    }

    static void runOn(Handler handler, LabeledRunnable runnable) {
        handler.post(runnable);
    }
}
